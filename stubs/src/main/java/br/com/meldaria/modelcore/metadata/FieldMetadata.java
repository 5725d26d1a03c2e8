// Stand-in for the host platform's FieldMetadata: a field's dictionary description, size and options.
package br.com.meldaria.modelcore.metadata;

import java.util.Collection;

/**
 * Immutable holder of a field's dictionary description, size and options, each option a value with
 * its description.
 */
public class FieldMetadata {
    private final String description;
    private final int size;
    private final Collection<Option> options;

    public FieldMetadata(String description, int size, Collection<Option> options) {
        this.description = description;
        this.size = size;
        this.options = options;
    }

    public String getDescription() {
        return description;
    }

    public int getSize() {
        return size;
    }

    public Collection<Option> getOptions() {
        return options;
    }

    public static class Option {
        private final String value;
        private final String description;

        public Option(String value, String description) {
            this.value = value;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getValue() {
            return value;
        }
    }
}
