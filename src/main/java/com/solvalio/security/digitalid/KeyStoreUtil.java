package com.solvalio.security.digitalid;

public class KeyStoreUtil {
}
