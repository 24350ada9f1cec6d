package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.quavovia.huadeng.R;

/**
 * One full-screen picture, from the "ImageUrl" argument. A tap closes the hosting screen.
 */
public class PhotoViewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_view_fragment, container, false);
        ImageView imageView = view.findViewById(R.id.iv_photo_view);
        String url = getArguments() == null ? null : getArguments().getString("ImageUrl");
        Glide.with(this).load(url).into(imageView);
        imageView.setOnClickListener(v -> {
            if (getActivity() != null) getActivity().finish();
        });
        return view;
    }
}
