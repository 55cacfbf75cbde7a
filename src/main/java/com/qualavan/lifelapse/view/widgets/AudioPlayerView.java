/*
 * A compound view that previews one ProjectAudio. It shows the title and artwork, plays the audio
 * through a MediaPlayer and spins the artwork while playback runs. setAudio fills the views and
 * prepares the player asynchronously, and the prepared callback starts playback at once. The click
 * handlers and player callbacks share player, isPlaying and isPrepared. releasePlayer resets these
 * and the audio, so after close, done, remove or an error the view stays idle until setAudio runs
 * again.
 */
package com.qualavan.lifelapse.view.widgets;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.AudioStatus;
import com.qualavan.lifelapse.model.entities.ProjectAudio;

import java.io.IOException;

/**
 * View for playing audio
 */
public class AudioPlayerView extends LinearLayout {

    @BindView(R.id.audioPlayerViewImage)
    protected AppCompatImageView ivImage;

    @BindView(R.id.audioPlayerRemoveButton)
    protected AppCompatImageView ivRemove;

    @BindView(R.id.audioPlayerViewAction)
    protected ImageView ivAction;

    @BindView(R.id.audioPlayerViewName)
    protected TextView tvTitle;

    @BindView(R.id.audioPlayerRemoveText)
    protected TextView tvRemove;

    private MediaPlayer player;

    /**
     * True from start until pause, stop or completion. tuneActionViews reads it before it is
     * flipped.
     */
    private boolean isPlaying = false;

    /**
     * Set only by the prepared callback; actionClicked ignores taps until it is true.
     */
    private boolean isPrepared = false;

    private OnAudioPlayerActionsListener callback;

    private ProjectAudio audio;

    private Context context;

    /**
     * Built once in init and reused for every play cycle.
     */
    private RotateAnimation animation;

    public interface OnAudioPlayerActionsListener{

        void onClose();
        void onSelected(ProjectAudio audio);
        void onRemove();

        void onStartPlaying();

        void onError();

    }

    public AudioPlayerView(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    public void setListener(OnAudioPlayerActionsListener listener){
        this.callback = listener;
    }


    public void setAudio(ProjectAudio audio){

        this.audio = audio;

        tvTitle.setText(audio.getName());

        ivImage.setImageDrawable(null);
        ivImage.setImageBitmap(null);

        // Only audio with status ADD shows the remove button and its label.
        if (audio.getStatus()==AudioStatus.ADD){
            ivRemove.setVisibility(View.VISIBLE);
            tvRemove.setVisibility(View.VISIBLE);
        } else {
            ivRemove.setVisibility(View.GONE);
            tvRemove.setVisibility(View.GONE);
        }

        // Bundled audio always gets null here and falls back to its image resource below.
        byte[] art = getAudioArt();

        if (audio.isExternalAudio() && art != null) {

            // Glide decodes the embedded picture bytes and crops them to a circle.
            Glide.with(context)
                    .load(art)
                    .apply(RequestOptions.circleCropTransform())

                    .into(ivImage);

        } else {

            ivImage.setImageResource(audio.getImgRes());

        }

        // Init audio player
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA).build();

        // Cleared before the new player exists, so action taps are ignored until this player is
        // prepared.
        isPrepared = false;

        player = new MediaPlayer();

        try {

            if (audio.isExternalAudio()){

                String path = audio.getPath();

                player.setDataSource(path);

            } else {

                // Bundled audio is addressed by an android.resource URI built from the package
                // name and the audio's resource id.
                player.setDataSource(context, Uri.parse("android.resource://"+context.getPackageName()+"/"+audio.getRes()));

            }

        } catch (IOException e) {

            // Resets the view and reports onError to the listener.
            handleError();

            e.printStackTrace();

            // the player has been released, nothing left to prepare
            return;
        }

        player.setAudioAttributes(audioAttributes);

        player.setOnCompletionListener(mp -> {

            // isPlaying is still true at this point, so tuneActionViews shows the play icon and
            // stops the spin.
            tuneActionViews();

            // Rewinds, so the next tap on the action button plays from the beginning.
            player.seekTo(0);

            isPlaying = false;

        });

        player.setOnErrorListener((mp, what, extra) -> {

            handleError();

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });

        player.setOnPreparedListener(mp -> {

            isPrepared = true;

            // isPlaying is still false at this point, so this shows the pause icon and starts the
            // spin just before playback.
            tuneActionViews();

            player.start();

            isPlaying = true;

        });

        // Preparation runs in the background. Playback starts from the prepared listener, not
        // here.
        player.prepareAsync();

    }

    private byte[] getAudioArt(){

        // Returns the file's embedded picture, or null for bundled audio, for a path the retriever
        // cannot open, or for a file with no picture. The retriever is released on every path.
        if (!audio.isExternalAudio()) return null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            retriever.setDataSource(audio.getPath());

        } catch (RuntimeException e){

            releaseRetriever(retriever);
            return null;
        }

        byte[] art = retriever.getEmbeddedPicture();
        releaseRetriever(retriever);
        return art;

    }

    private void releaseRetriever(MediaMetadataRetriever retriever){
        try {
            // Release failures are only logged, so artwork lookup never throws from here.
            retriever.release();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(Context context){

        inflate(context, R.layout.view_audio_player, this);

        ButterKnife.bind(this);

        this.context = context;


        // 3600 degrees around the view's centre over 10 seconds is one full turn per second. The
        // linear interpolator keeps the speed steady, and the infinite repeat keeps it turning
        // until cleared.
        animation = new RotateAnimation(0, 3600,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(new LinearInterpolator());

        animation.setDuration(1000*10);

        animation.setRepeatCount(Animation.INFINITE);

    }

    public void onDestroy(){

        releasePlayer();

    }

    /**
     * Sets the icon and spin for the state after a toggle, so callers must call it before flipping
     * isPlaying. If the audio is playing now, it shows the play icon and stops the spin; if it is
     * paused now, it shows the pause icon and spins the image.
     */
    private void tuneActionViews(){

        ivAction.setImageDrawable(null);

        if (isPlaying){

            ivImage.clearAnimation();

            ivAction.setImageResource(R.drawable.ic_play_mint);


        } else {

            ivImage.startAnimation(animation);

            ivAction.setImageResource(R.drawable.ic_pause_mint);

        }


    }


    @OnClick(R.id.audioPlayerViewClose)
    protected void closeClicked(){

        releasePlayer();

        if (callback!=null){

            callback.onClose();

        }

    }

    @OnClick(R.id.audioPlayerViewDone)
    protected void doneClicked(){

        // The audio is reported before releasePlayer clears it; in the other order the listener
        // would never be called.
        if (callback!=null && audio!=null){

            callback.onSelected(audio);
        }

        releasePlayer();

    }

    @OnClick(R.id.audioPlayerViewAction)
    protected void actionClicked(){

        // Taps before preparation finishes, or after release, are ignored.
        if (player==null || !isPrepared)return;

        // Runs before isPlaying is flipped below, as tuneActionViews requires.
        tuneActionViews();

        if (isPlaying){

             player.pause();

        } else {

            if (callback!=null){

                // The listener hears about the start before playback resumes.
                callback.onStartPlaying();

            }
            player.start();

        }

        isPlaying = !isPlaying;


    }

    @OnClick(R.id.audioPlayerRemoveButton)
    protected void removeClicked(){

        if (callback!=null){

            callback.onRemove();
        }

        releasePlayer();

    }


    public void pauseAudio(){

        // Has no effect unless audio is playing. A paused or unprepared player is left as is.
        if (player!=null && isPlaying){

            tuneActionViews();

            player.pause();

            isPlaying = false;

        }

    }

    private void handleError() {

        releasePlayer();

        if (callback!=null){

            callback.onError();
        }

    }

    private void releasePlayer(){

        if (player!=null){

            // stop is called only while playing; a paused or unprepared player is released
            // directly.
            if (isPlaying){

                player.stop();

            }

            player.release();

            player = null;

        }

        // The views are reset even when there is no player, leaving the play icon and a still
        // image.
        ivAction.setImageDrawable(null);
        ivImage.clearAnimation();
        ivAction.setImageResource(R.drawable.ic_play_mint);

        isPlaying = false;
        isPrepared = false;
        // With audio cleared, doneClicked does not notify the listener until setAudio runs again.
        audio  = null;

    }



}
