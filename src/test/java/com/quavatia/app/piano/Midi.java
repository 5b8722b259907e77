/*
 * Lets tests see which MIDI messages were sent during a step. mark counts the lines in the file
 * named by MIDI_OUT, and since returns, in a new list, the lines added after that count.
 */
package com.quavatia.app.piano;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads what the synth stand-in wrote to MIDI_OUT. */
final class Midi {
    /**
     * MIDI_OUT must be set; File throws NullPointerException on a null path, so the class would
     * fail to load.
     */
    private static final File OUT = new File(System.getenv("MIDI_OUT"));

    private Midi() {
    }

    static int mark() throws Exception {
        return all().size();
    }

    static List<String> since(int mark) throws Exception {
        List<String> lines = all();
        return new ArrayList<>(lines.subList(mark, lines.size()));
    }

    private static List<String> all() throws Exception {
        // A missing file counts as no lines, so a mark taken before any output is 0.
        return OUT.exists() ? Files.readAllLines(OUT.toPath()) : new ArrayList<>();
    }
}
