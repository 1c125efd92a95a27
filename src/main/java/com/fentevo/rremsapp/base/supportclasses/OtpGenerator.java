/*
 * Produces six-digit numeric one-time passcodes as strings, drawing every call from one shared
 * SecureRandom instance.
 */
package com.fentevo.rremsapp.base.supportclasses;

import java.security.SecureRandom;

public class OtpGenerator {

    private static final SecureRandom secureRandom = new SecureRandom();

    // Six-digit OTP in the range 100000..999999
    public static String getRandomOTPNumber() {
        long number = secureRandom.nextInt(900000) + 100000L;
        String otp = "" + number;
        return otp.trim();
    }

}
