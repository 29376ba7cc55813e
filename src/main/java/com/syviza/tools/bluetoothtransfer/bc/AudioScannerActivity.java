package com.syviza.tools.bluetoothtransfer.bc;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.adapter.AudiosAdapterOther;

/**
 * VideoScannerActivity's work for audio files: lists those outside the phone's primary storage and
 * copies the selected ones into the app's audio folder.
 */
public class AudioScannerActivity extends VideoScannerActivity {

    @Override
    int Layout() {
        return R.layout.activity_audio_scanner;
    }

    @Override
    int NoDataLabel() {
        return R.id.lbl_no_audios;
    }

    @Override
    int FileList() {
        return R.id.rv_audios;
    }

    @Override
    int Folder() {
        return R.string.folder_audio;
    }

    @Override
    Uri MediaUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    String[] Extensions() {
        return new String[] {".mp3", ".wav", ".aac", ".m4a", ".opus", ".webm"};
    }

    @Override
    RecyclerView.Adapter<?> Adapter() {
        return new AudiosAdapterOther(this, HomeActivity.imageDataArrayList);
    }
}
