/*
 * Builds raw MIDI messages on channel 0 and passes them to the native write. Note numbers are
 * shifted by the transpose value. start and stop are synchronized and use the initialized flag so
 * the native init and shutdown run at most once per start/stop cycle. After init, start reports
 * success or failure to the listener.
 */
package com.quavatia.midi;

public abstract class MidiDriver {
    private InitListener initListener;
    private boolean initialized = false;
    private int transpose = 0;
    private boolean sustain = false;

    public interface InitListener {
        void onError();
        void onReady();
    }

    public int getTranspose() {
        return transpose;
    }

    public boolean isSustain() {
        return sustain;
    }

    public void sendControlChange(byte ctlCode, byte value) {
        byte[] msg = new byte[3];

        // In the MIDI standard, 0xB0 is the control-change status, and the OR adds the channel
        // number, here 0.
        msg[0] = (byte) (0xb0 | 0);
        msg[1] = ctlCode;
        msg[2] = value;

        write(msg);
    }

    public void sendNoteOff(int pitch) {
        byte[] msg = new byte[3];

        msg[0] = (byte) (0x80 | 0);
        // The transpose is added here and in sendNoteOff. Keeping it the same between a note on
        // and its note off makes both target the same key.
        msg[1] = (byte) (pitch + transpose);
        msg[2] = 0;

        write(msg);
    }

    public void sendNoteOn(int pitch) {
        byte[] msg = new byte[3];

        msg[0] = (byte) (0x90 | 0);
        msg[1] = (byte) (pitch + transpose);
        // Every note is sent with a fixed velocity of 80. Note off above sends 0.
        msg[2] = (byte) 80;

        write(msg);
    }


    public void setSustain(boolean sustain) {
        this.sustain = sustain;
        // In the MIDI standard, controller 64 is the sustain pedal: values of 64 and up mean on,
        // 63 and below mean off.
        sendControlChange((byte) 64, sustain ? (byte) 127 : (byte) 63);
    }

    public void sendProgramChange(int instrument) {
        byte[] msg = new byte[2];

        msg[0] = (byte) (0xc0 | 0);
        // A program change is a two-byte message: the status byte and the instrument number, with
        // no value byte.
        msg[1] = (byte) instrument;

        write(msg);
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void setTranspose(int transpose) {
        this.transpose = transpose;
    }

    public synchronized void start() {
        if (!initialized) {
            // The flag is set before init runs, so a failed init still blocks later start calls
            // until stop clears the flag. stop then calls shutdown as well.
            initialized = true;
            if (init()) {
                if (initListener != null)
                    initListener.onReady();
            } else {
                if (initListener != null) {
                    initListener.onError();
                }
            }
        }
    }

    public synchronized void stop() {
        if (initialized) {
            shutdown();
            initialized = false;
        }
    }

    private native boolean init();
    private native boolean shutdown();
    public native boolean write(byte[] data);

    static {
        // Loads the native library when the class is first initialized, before any native method
        // can be called.
        System.loadLibrary("midi");
    }
}
