/*
 * Lists the audio tracks a project can use. Each row shows cover art, a name, a selection
 * highlight and lock badges that depend on the track's AudioStatus and on the store lock flag. A
 * tap only reports the track to OnAudioClickListener. The highlight moves when the caller then
 * calls selectItem or setItemSelected, which record the index and rebind the old and new rows.
 * Update methods change items in place and rebind the affected rows.
 */
package com.qualavan.lifelapse.view.adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.AudioStatus;
import com.qualavan.lifelapse.model.entities.ProjectAudio;

import java.util.ArrayList;

public class AudiosRecyclerAdapter extends RecyclerView.Adapter<AudiosRecyclerAdapter.AudioViewHolder> {

    private final ArrayList<ProjectAudio> audios = new ArrayList<>();
    private final OnAudioClickListener listener;

    /**
     * Index of the highlighted row, starting at the first row; onBind compares each position
     * against it.
     */
    private int audioSelected = 0;
    private final RequestManager glide;
    private boolean storeIsLocked = true;

    public AudiosRecyclerAdapter(Context context, ArrayList<ProjectAudio> audios, OnAudioClickListener listener) {
        this.audios.addAll(audios);
        this.listener = listener;
        glide = Glide.with(context);

        // Warms Glide with each track's image so the first bind can show it sooner.
        for (ProjectAudio audio : audios) {
            glide.load(audio.getImgRes()).preload();
        }
    }

    public void setStoreIsLocked(boolean storeIsLocked) {
        // Rebinds all rows only when the flag actually changes, since every lock badge depends on
        // it.
        if (this.storeIsLocked != storeIsLocked) {
            this.storeIsLocked = storeIsLocked;
            notifyDataSetChanged();
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_element_music, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder viewHolder, int position) {
        ProjectAudio audio = audios.get(position);
        viewHolder.onBind(audio, position);
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    public void selectItem(ProjectAudio audio) {
        setItemSelected(audio);
    }

    private void changeSelectedItem(int index) {
        if (listener != null) {
            listener.audioSelected(audios.get(index));
        }
    }

    public void setItemSelected(ProjectAudio audio) {
        int index = audios.indexOf(audio);
        int oldSelected = audioSelected;

        // Falls back to matching by name when indexOf finds no equal item. The last matching row
        // wins. With no match the old index stays, so both notifies hit the same row.
        if (index != -1) {
            audioSelected = index;
        } else {
            for (int i = 0; i < audios.size(); i++) {
                if (audios.get(i).getName().equals(audio.getName()))
                    audioSelected = i;
            }
        }

        // Both rows are rebound so the new one gains, and the old one loses, the highlight in
        // onBind.
        notifyItemChanged(audioSelected);
        notifyItemChanged(oldSelected);
    }

    public void updateImportAudio(ProjectAudio audio) {
        // Row 0 is the slot the imported track is copied into. Its fields are overwritten in
        // place, so the list must not be empty.
        ProjectAudio realAudio = audios.get(0);
        realAudio.setPath(audio.getPath());
        realAudio.setName(audio.getName());
        realAudio.setExternalAudio(audio.isExternalAudio());
        realAudio.setImgRes(audio.getImgRes());
        notifyItemChanged(0);

    }

    public void updateAudio(ProjectAudio audio) {
        int audioIndex = audios.indexOf(audio);
        // Unknown tracks are ignored; a match replaces the stored object, not just its fields.
        if (audioIndex != -1) {
            audios.set(audioIndex, audio);

            notifyItemChanged(audioIndex);
        }
    }

    public void updateAudios(ArrayList<ProjectAudio> audios) {
        // Lists are matched by position, so the argument needs at least as many items in the same
        // order. Only rows whose status differs are rebound.
        for (int i = 0; i < this.audios.size(); i++) {
            if (this.audios.get(i).getStatus() != audios.get(i).getStatus()) {
                this.audios.get(i).setStatus(audios.get(i).getStatus());
                notifyItemChanged(i);
            }
        }
    }

    public interface OnAudioClickListener {

        void audioSelected(ProjectAudio projectAudio);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.audioElementLayout)
        protected LinearLayout llLayout;

        @BindView(R.id.audioElementImage)
        protected ImageView ivImage;

        @BindView(R.id.audioElementImageAddPay)
        protected ImageView ivImageAddPay;

        @BindView(R.id.audioElementImagePay)
        protected ImageView ivImagePay;

        @BindView(R.id.audioElementName)
        protected TextView tvName;

        private ProjectAudio audio;

        AudioViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.audioElementLayout)
        protected void itemClicked() {
            int position = getAdapterPosition();
            // Taps are dropped while the holder has no adapter position. A tap never changes
            // audioSelected itself.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                changeSelectedItem(position);
            }
        }

        private void onBind(ProjectAudio audio, int position) {
            this.audio = audio;
            // Only the first row gets a 5dp left margin. Others get 0, which also resets recycled
            // holders.
            int margin = (position == 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getContext().getResources().getDisplayMetrics()) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, itemView.getContext().getResources().getDisplayMetrics()));
            ((ViewGroup.MarginLayoutParams)llLayout.getLayoutParams()).leftMargin = margin;

            byte[] art = getAudioArt();
            // Embedded art is shown, circle-cropped, only for external tracks with status ADD that
            // carry a picture. Otherwise the track's image resource is loaded.
            if(this.audio.getStatus() == AudioStatus.ADD && this.audio.isExternalAudio() && art != null)
            {

                glide
                        .load(art)
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivImage);
            } else
            {
                glide
                        .load(this.audio.getImgRes())
                        .into(ivImage);
            }
            tvName.setText(this.audio.getName());

            // Rows that are not selected clear their background and padding so a recycled holder
            // does not keep an old highlight.
            if (position != audioSelected) {
                ivImage.setBackground(null);
                ivImage.setPadding(0,0,0,0);
                ivImagePay.setPadding(0,0,0,0);
            } else {
                int padding = (int)itemView.getContext().getResources().getDimension(R.dimen.editor_screen_music_element_padding);
                ivImage.setBackgroundResource(R.drawable.album_background);
                ivImage.setPadding(padding,padding,padding,padding);
                ivImagePay.setPadding(padding,padding,padding,padding);
            }

            // Badges appear only while the store is locked. PAID shows the pay icon and ADD the
            // add-pay icon; any other status, or an unlocked store, hides both.
            if (this.audio.getStatus() == AudioStatus.PAID && storeIsLocked) {
                ivImagePay.setVisibility(View.VISIBLE);
                ivImageAddPay.setVisibility(View.GONE);
            } else if (this.audio.getStatus() == AudioStatus.ADD && storeIsLocked) {
                ivImageAddPay.setVisibility(View.VISIBLE);
                ivImagePay.setVisibility(View.GONE);
            } else {
                ivImageAddPay.setVisibility(View.GONE);
                ivImagePay.setVisibility(View.GONE);
            }
        }

        private byte[] getAudioArt()
        {
            // Non-external tracks return null without opening the path, so onBind uses the image
            // resource.
            if(!audio.isExternalAudio()) return null;

            // An exception from setDataSource still reaches onBind after release runs; errors from
            // release itself are ignored.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(audio.getPath());
                return mmr.getEmbeddedPicture();
            } finally {
                try {
                    mmr.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
