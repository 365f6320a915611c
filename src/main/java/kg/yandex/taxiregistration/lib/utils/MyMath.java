/*
 * Generates random integers from a SecureRandom, used for nine-digit check codes.
 */
package kg.yandex.taxiregistration.lib.utils;

import java.security.SecureRandom;
import java.util.Random;

public class MyMath {

    private static final Random RANDOM = new SecureRandom();

    public static void main(String[] args) {

        System.out.println(getCodeForCheck());
        System.out.println(getCodeForCheck());
        System.out.println(getCodeForCheck());
        System.out.println(getCodeForCheck());
        System.out.println(getCodeForCheck());
    }

    public static int randomInt(int min, int max) {
        // nextFloat lies in [0, 1), so the result runs from min up to but not including max.
        return min + (int) (RANDOM.nextFloat() * (max - min));
    }

    public static int getCodeForCheck() {
        // Gives a value from 100000000 to below 999999999, so nine digits.
        return randomInt(100000000, 999999999);
    }
}
