package com.solvalio.pdf.annotations.widgets;

/**
 * The names of the standard rubber stamps (the Name entry of a stamp annotation).
 */
public class StampStrings {
	public static final String APPROVED = "Approved"; //$NON-NLS-1$
	public static final String AS_IS = "AsIs"; //$NON-NLS-1$
	public static final String COMPLETED = "Completed"; //$NON-NLS-1$
	public static final String CONFIDENTIAL = "Confidential"; //$NON-NLS-1$
	public static final String DEPARTMENTAL = "Departmental"; //$NON-NLS-1$
	public static final String DRAFT = "Draft"; //$NON-NLS-1$
	public static final String EXPERIMENTAL = "Experimental"; //$NON-NLS-1$
	public static final String EXPIRED = "Expired"; //$NON-NLS-1$
	public static final String FINAL = "Final"; //$NON-NLS-1$
	public static final String FOR_COMMENT = "ForComment"; //$NON-NLS-1$
	public static final String FOR_PUBLIC_RELEASE = "ForPublicRelease"; //$NON-NLS-1$
	public static final String INFORMATION_ONLY = "InformationOnly"; //$NON-NLS-1$
	public static final String NOT_APPROVED = "NotApproved"; //$NON-NLS-1$
	public static final String NOT_FOR_PUBLIC_RELEASE = "NotForPublicRelease"; //$NON-NLS-1$
	public static final String PRELIMINARY_RESULTS = "PreliminaryResults"; //$NON-NLS-1$
	public static final String SOLD = "Sold"; //$NON-NLS-1$
	public static final String TOP_SECRET = "TopSecret"; //$NON-NLS-1$
	public static final String VOID = "Void"; //$NON-NLS-1$
}
