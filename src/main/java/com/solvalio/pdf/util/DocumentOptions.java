/*
 * Options passed along when a document's comments are loaded into a panel; null loads every
 * comment with no progress shown. A progress dialog passed as options shows the loading.
 */
package com.solvalio.pdf.util;

public interface DocumentOptions {
}
