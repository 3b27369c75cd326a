/*
 * Combines the password permissions with an optional certification. Each check starts from the
 * password flag and, when checkCertification is true and DocMDP permissions exist, adds the
 * certification's limit. Printing and text extraction follow the password flag alone, while
 * changing and assembling the document and creating fields are refused under any certification.
 */
package com.solvalio.pdf.permissions;

/**
 * Password, certification (DocMDP) and usage-rights permissions together. With
 * checkCertification set, a certifying signature's limits apply as well.
 */
public class AllPDFPermissions {

	private PasswordPermissions passwordPermissions;
	private DocMDPPermissions docMDPPermissions;
	private UsageRightsPermissions usageRightsPermissions;

	public AllPDFPermissions(PasswordPermissions passwordPermissions, DocMDPPermissions docMDPPermissions,
			UsageRightsPermissions usageRightsPermissions) {
		// A null argument becomes a default PasswordPermissions, so the checks can call it
		// directly; the other two may stay null.
		this.passwordPermissions = passwordPermissions != null ? passwordPermissions : new PasswordPermissions();
		this.docMDPPermissions = docMDPPermissions;
		this.usageRightsPermissions = usageRightsPermissions;
	}

	public PasswordPermissions getPasswordPermissions() {
		return passwordPermissions;
	}

	public DocMDPPermissions getDocMDPPermissions() {
		return docMDPPermissions;
	}

	public UsageRightsPermissions getUsageRightsPermissions() {
		return usageRightsPermissions;
	}

	private boolean isCertified(boolean checkCertification) {
		// Without DocMDP permissions the certification check is off even when it is requested.
		return checkCertification && docMDPPermissions != null;
	}

	public boolean isPrintAllowed(boolean checkCertification) {
		return passwordPermissions.isPrintAllowed();
	}

	public boolean isChangeDocumentAllowed(boolean checkCertification) {
		return passwordPermissions.isChangeDocumentAllowed() && !isCertified(checkCertification);
	}

	public boolean isAssembleDocumentAllowed(boolean checkCertification) {
		return passwordPermissions.isAssembleDocumentAllowed() && !isCertified(checkCertification);
	}

	public boolean isExtractTextGraphicsAllowed(boolean checkCertification) {
		return passwordPermissions.isExtractTextGraphicsAllowed();
	}

	public boolean isModifyAnnotsAllowed(boolean checkCertification) {
		// Under certification, annotations need DocMDP P 3 and form filling (below) needs P 2 or
		// 3.
		return passwordPermissions.isModifyAnnotsAllowed()
				&& (!isCertified(checkCertification) || docMDPPermissions.isModifyAnnotsAllowed());
	}

	public boolean isFillFormFieldsAllowed(boolean checkCertification) {
		return passwordPermissions.isFillFormFieldsAllowed()
				&& (!isCertified(checkCertification) || docMDPPermissions.isFillFormFieldsAllowed());
	}

	public boolean isCreateModifyFieldsAllowed(boolean checkCertification) {
		// Creating or changing fields needs both the annotation and the change-document password
		// flags.
		return passwordPermissions.isModifyAnnotsAllowed() && passwordPermissions.isChangeDocumentAllowed()
				&& !isCertified(checkCertification);
	}
}
