// Stand-in for the AudioFocusController library: requests and abandons audio focus through AudioManager
// and turns focus changes into resume / pause / decreaseVolume / increaseVolume calls.
package in.basulabs.audiofocuscontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Wraps AudioManager focus handling: requestFocus sends an AudioFocusRequest on Android O and
 * later, or the stream-based call below it, and only an immediate grant registers the noisy
 * receiver and calls resume(); a delayed grant waits for the AUDIOFOCUS_GAIN callback.
 * onAudioFocusChange tracks ducking, so a gain after a can-duck loss calls increaseVolume()
 * instead of resume(), and a full or transient loss clears that flag and calls pause(). The noisy
 * receiver is registered at most once and stays until abandonFocus(), which also releases focus;
 * the listener must be set in the Builder before any focus call.
 */
public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {

    public interface OnAudioFocusChangeListener {
        /** Focus was granted (or regained after a loss): start or go on playing. */
        void resume();

        /** Focus was lost for a short while, playing may go on more quietly. */
        void decreaseVolume();

        /** Focus came back after decreaseVolume(). */
        void increaseVolume();

        /** Focus was lost (or the audio became noisy): stop playing. */
        void pause();
    }

    private final Context context;
    private final AudioManager audioManager;
    private final OnAudioFocusChangeListener listener;
    private final boolean acceptsDelayedFocus;
    private final int durationHint;
    private final int stream;
    private final boolean pauseWhenAudioIsNoisy;
    private final int usage;
    private final int contentType;

    private AudioFocusRequest focusRequest;
    private boolean ducked;
    private BroadcastReceiver noisyReceiver;

    private AudioFocusController(Builder builder) {
        this.context = builder.context;
        this.audioManager = (AudioManager) builder.context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = builder.listener;
        this.acceptsDelayedFocus = builder.acceptsDelayedFocus;
        this.durationHint = builder.durationHint;
        this.stream = builder.stream;
        this.pauseWhenAudioIsNoisy = builder.pauseWhenAudioIsNoisy;
        this.usage = builder.usage;
        this.contentType = builder.contentType;
    }

    /**
     * Requests focus; calls resume() once it is granted (at once, or later for delayed focus).
     */
    public void requestFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(usage)
                    .setContentType(contentType)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(durationHint)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(acceptsDelayedFocus)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, stream, durationHint);
        }
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            registerNoisyReceiver();
            listener.resume();
        }
    }

    public void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
        if (noisyReceiver != null) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (ducked) {
                    ducked = false;
                    listener.increaseVolume();
                } else {
                    registerNoisyReceiver();
                    listener.resume();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                ducked = true;
                listener.decreaseVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                ducked = false;
                listener.pause();
                break;
            default:
                break;
        }
    }

    private void registerNoisyReceiver() {
        if (!pauseWhenAudioIsNoisy || noisyReceiver != null) {
            return;
        }
        noisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.pause();
            }
        };
        context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public static class Builder {
        private final Context context;
        private OnAudioFocusChangeListener listener;
        private boolean acceptsDelayedFocus;
        private int durationHint = AudioManager.AUDIOFOCUS_GAIN;
        private int stream = AudioManager.STREAM_MUSIC;
        private boolean pauseWhenAudioIsNoisy;
        private int usage = AudioAttributes.USAGE_MEDIA;
        private int contentType = AudioAttributes.CONTENT_TYPE_MUSIC;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAcceptsDelayedFocus(boolean acceptsDelayedFocus) {
            this.acceptsDelayedFocus = acceptsDelayedFocus;
            return this;
        }

        public Builder setAudioFocusChangeListener(OnAudioFocusChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /** One of AudioManager.AUDIOFOCUS_GAIN, _GAIN_TRANSIENT, _GAIN_TRANSIENT_MAY_DUCK. */
        public Builder setDurationHint(int durationHint) {
            this.durationHint = durationHint;
            return this;
        }

        /** The stream used for the request below Android O. */
        public Builder setStream(int stream) {
            this.stream = stream;
            return this;
        }

        public Builder setPauseWhenAudioIsNoisy(boolean pauseWhenAudioIsNoisy) {
            this.pauseWhenAudioIsNoisy = pauseWhenAudioIsNoisy;
            return this;
        }

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public AudioFocusController build() {
            return new AudioFocusController(this);
        }
    }
}
