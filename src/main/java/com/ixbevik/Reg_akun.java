package com.ixbevik;

/** Registers a new account: login_akun's screen and flow, sent as reg_user. */
public class Reg_akun extends login_akun {
	public static String user;

	public Reg_akun() {
		perintah="reg_user";
		sukses="success to register";
	}
}
