package com.obrilor.integrator.phone.domain;

/**
 * Response envelope; data holds the bean as JSON text, Base64-encoded when encrypt is "1".
 */
public class EncryptionHeadEntity {

	/**
	 * A String, so "1" must be compared as text, not as a number.
	 */
	private String encrypt;
	/**
	 * The value copied into the bean's token field.
	 */
	private String token;
	private String data;

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
