/*
 * Builds NameProvider objects that return the given name unchanged, each paired with the fixed
 * default value "default".
 */
package com.bytedance.retrofit2;

public final class NamedParamFactory {
    public static NameProvider create(String name) {
        return new NamedParam(name, "default");
    }

    private static class NamedParam implements NameProvider {
        private final String defValue;
        private final String name;

        NamedParam(String name, String defValue) {
            this.name = name;
            this.defValue = defValue;
        }

        @Override
        public String getName() {
            return this.name;
        }

    }
}
