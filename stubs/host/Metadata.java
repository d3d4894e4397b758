// Part of the host stand-in: reads the forms' metadata that ships with the project
// (metadata/forms.properties): the plugins of a form and the operation plugins of its operations, the
// entry of an entry field, the entries of an entity, control types, the operations bound to buttons,
// and of a list its plugins, columns, common filter and preset filter.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class Metadata {

    private static final Properties FORMS = new Properties();

    static {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata/forms.properties")) {
            if (in != null) {
                FORMS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Metadata() {
    }

    /** The plugin classes of a form ("<form>.plugins"), comma-separated; empty when none. */
    public static String[] plugins(String formId) {
        return values(formId, "plugins");
    }

    /**
     * A comma-separated value of a form ("<form>.<key>"), empty when none: "entries" (the entries of an
     * entity), "opplugins.<operation>" (the operation plugins an operation runs), "listplugins" (the
     * plugins of the form's list and lookup list), "columns" (the list's columns), "filtercolumns" (its
     * common filter), "filter.<field>" (the values the list is preset to show).
     */
    public static String[] values(String formId, String key) {
        String value = FORMS.getProperty(formId + "." + key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    /** The fields of a list's preset filter ("<form>.filter.<field>"). */
    public static java.util.List<String> filterFields(String formId) {
        String prefix = formId + ".filter.";
        return FORMS.stringPropertyNames().stream().filter(k -> k.startsWith(prefix)).map(k -> k.substring(prefix.length())).sorted().toList();
    }

    /** The entity a form is bound to ("<form>.entity"), else the form id itself. */
    public static String entityOf(String formId) {
        return FORMS.getProperty(formId + ".entity", formId);
    }

    /** The entry that holds a field of a form ("<form>.entry.<field>"), or null. */
    public static String entryOf(String formId, String field) {
        return FORMS.getProperty(formId + ".entry." + field);
    }

    /** The elements of a form ("<form>.items=key:Name,..."), each as [key, name]. */
    public static java.util.List<String[]> items(String formId) {
        java.util.List<String[]> items = new java.util.ArrayList<>();
        for (String item : FORMS.getProperty(formId + ".items", "").split(",")) {
            if (item.contains(":")) {
                items.add(item.trim().split(":", 2));
            }
        }
        return items;
    }

    /** The operation bound to a button of a form ("<form>.op.<key>"), or null. */
    public static String operationOf(String formId, String key) {
        return FORMS.getProperty(formId + ".op." + key);
    }

    /** The default values of a new data entity of an entity ("<entity>.default.<field>=<value>"). */
    public static java.util.Map<String, String> defaults(String entityId) {
        java.util.Map<String, String> defaults = new java.util.TreeMap<>();
        String prefix = entityId + ".default.";
        FORMS.stringPropertyNames().stream().filter(k -> k.startsWith(prefix)).forEach(k -> defaults.put(k.substring(prefix.length()), FORMS.getProperty(k)));
        return defaults;
    }

    /** The type and entry of an entry operation of a form ("<form>.entryop.<key>=newentry|deleteentry:<entry>"), or null. */
    public static String[] entryOperation(String formId, String operateKey) {
        String value = FORMS.getProperty(formId + ".entryop." + operateKey);
        return value == null ? null : value.split(":", 2);
    }

    /** The form the tips of a control open ("<form>.tips.<key>"), or null. */
    public static String tipsForm(String formId, String key) {
        return FORMS.getProperty(formId + ".tips." + key);
    }

    /** A new instance of a class named in the metadata or the scenario (a plugin, a control type, a receiver). */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className, e);
        }
    }

    /** The control type of a key ("<form>.control.<key>", else "control.<key>"), or null. */
    public static String controlType(String formId, String key) {
        return FORMS.getProperty(formId + ".control." + key, FORMS.getProperty("control." + key));
    }
}
