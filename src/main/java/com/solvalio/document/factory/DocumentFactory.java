package com.solvalio.document.factory;

public interface DocumentFactory {
}
