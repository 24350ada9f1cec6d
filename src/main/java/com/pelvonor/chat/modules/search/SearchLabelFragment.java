/*
 * Shows tags as chips in a flow layout, each chip's text and background taken from a Tag's name
 * and category. The root view is inflated once and kept, so a later onCreateView returns the same
 * tree. The context saved in onAttach is what the adapter's getView uses to inflate chips.
 */
package com.pelvonor.chat.modules.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.flowlayout.TagAdapter;
import com.pelvonor.chat.customview.flowlayout.TagFlowLayout;
import com.pelvonor.chat.model.Tag;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLabelFragment extends BaseFragment{

    private Context context;
    private View rootView;
    private TagFlowLayout tfl_tag;
    private MyTagAdapter myTagAdapter;
    private ArrayList<Tag> mTagList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cached root is reused across view recreation, and initView runs only on the first
        // inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_label, null);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        tfl_tag = rootView.findViewById(R.id.tfl_tag);
        // The adapter is created once and reads mTagList itself, so tags added to that list are
        // what the layout shows.
        tfl_tag.setAdapter(getAdapter());
        tfl_tag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mTagList.get(position);
                return false;
            }
        });
    }

    private MyTagAdapter getAdapter() {
        // Lazily creates one adapter bound to mTagList and returns it on later calls.
        if (myTagAdapter == null) {
            myTagAdapter = new MyTagAdapter(mTagList);
        }
        return myTagAdapter;
    }

    class MyTagAdapter extends TagAdapter {

        MyTagAdapter(List datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            Tag tag = (Tag) getItem(position);
            String content = tag.getName();
            String type = tag.getCategory();

            // Inflates with tfl_tag as the parent for layout params but does not attach, and the
            // flow layout adds the returned view itself.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tv_tag, tfl_tag, false);
            tv.setText(content);
            // The chip background is chosen from the tag's category through ImageRes.
            tv.setBackgroundResource(ImageRes.getTagBgColor(type));

            return tv;
        }
    }
}
