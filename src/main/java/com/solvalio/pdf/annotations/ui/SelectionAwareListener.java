package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.IAnnotSelectionListener;

public interface SelectionAwareListener extends IAnnotSelectionListener {
}
