package com.solvalio.security.digitalid;

public class DigitalIDInfo {
}
