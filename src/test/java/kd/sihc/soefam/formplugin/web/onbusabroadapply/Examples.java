/*
 * Loads a named scenario from the examples folder as UTF-8 text, applies plain text substitutions
 * to it and hands the result to the runner, so a test can vary one field without a separate file.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import host.Runner;

/** Runs an example scenario, after replacing texts in it (pairs of old, new). */
final class Examples {

    private Examples() {
    }

    static String run(String name, String... replacements) {
        try {
            String json = Files.readString(Path.of("examples", name + ".json"), StandardCharsets.UTF_8);
            // Arguments are old/new pairs applied in order, and each replace hits every
            // occurrence; an odd count makes the last read run past the array and throw.
            for (int i = 0; i < replacements.length; i += 2) {
                json = json.replace(replacements[i], replacements[i + 1]);
            }
            return Runner.run(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
