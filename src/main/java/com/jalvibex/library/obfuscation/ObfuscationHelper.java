package com.jalvibex.library.obfuscation;

public class ObfuscationHelper {

    private static final String sLogTag = ObfuscationHelper.class.getSimpleName();

    // Any verbose logging must be turned off for production
    private static final boolean sIsVerbose = false;

    private static Boolean sIsAppObfuscated = null;

    /**
     * Computed once under the class lock, then reused for the life of the process.
     */
    public static boolean isAppObfuscated() {
        if (sIsAppObfuscated == null) {
            synchronized (ObfuscationHelper.class) {
                if (sIsAppObfuscated == null) {
                    final TestClass testClass = new TestClass();

                    // We do this to stay our side-effect from our query in the test class
                    int usedFieldValue = testClass.getUsedMember();
                    testClass.setUsedMember(usedFieldValue + 1);

                    final boolean isUnusedClassExist = isUnusedClassExist();

                    sIsAppObfuscated = !isUnusedClassExist || isTestClassObfuscated();
                }
            }
        }

        return sIsAppObfuscated;
    }

    private ObfuscationHelper() {
    }

    /**
     * Class.forName throws ClassNotFoundException once the class has been removed from the build,
     * so false means it was stripped.
     */
    private static boolean isUnusedClassExist() {
        // NOTE: we explicitly construct name of class here to avoid some ways of
        // minification of strings. This applies not only for Jalvibex class but for test class as well.
        String unusedClassName = "com.jalvibex.library.obfuscation"
                + "." + "Unused" + "Class";

        boolean exist;
        try {
            Class.forName(unusedClassName);
            exist = true;
        }  catch(ClassNotFoundException e) {
            exist = false;
        }
        return exist;
    }

    private static boolean isTestClassObfuscated() {
        boolean isObfuscated;
        if (TestClass.class.getName().equals("com.jalvibex.library.obfuscation.TestClass")) {
            // Continue checking by private field
            Class testClass = TestClass.class;
            try {
                // NOTE: we explicitly construct name of field here to avoid some ways of
                // minification of strings.
                String testFieldName = "m" + "U" + "n" + "used" + "M" + "ember";

                testClass.getDeclaredField(testFieldName);
                isObfuscated = false;
            } catch (NoSuchFieldException e) {
                isObfuscated = true;
            }

            if (!isObfuscated) {
                // TODO: think what to verify here more, for example fake class names is being stripped as well
                try {
                    // NOTE: we explicitly construct name of field here to avoid some ways of
                    // minification of strings.
                    final String usedMemberFieldName = "m" + "U" + "s" + "ed" + "M" + "ember";

                    testClass.getDeclaredField(usedMemberFieldName);
                    isObfuscated = false;
                } catch (NoSuchFieldException e) {
                    isObfuscated = true;
                }
            }
        } else {
            // A renamed class is enough proof, so the fields are not checked.
            isObfuscated = true;
        }
        return isObfuscated;
    }
}
