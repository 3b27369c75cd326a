package com.solvalio.security.digitalid;

import java.util.Date;

/**
 * One digital ID of a key store: the key entry's alias and its certificate's subject, issuer and
 * expiry.
 */
public class DigitalIDInfo {
	public String alias;
	public String name;
	public String issuer;
	public Date expires;

	public DigitalIDInfo(String alias, String name, String issuer, Date expires) {
		this.alias = alias;
		this.name = name;
		this.issuer = issuer;
		this.expires = expires;
	}
}
