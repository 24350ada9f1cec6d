/*
 * Shows background images in a RecyclerView and, when one is tapped, sends a request built from
 * that image's filename through the shared Volley queue. On a successful response it hides the
 * loading popup. If its context is a HomepageConverActivity, it then returns the chosen filename
 * to the caller under the "bg" extra and finishes that activity. On error it only hides the popup.
 * Items are appended with addAll or dropped with clear. Each holder remembers its bound position
 * so the click handler can look up the image later.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomepageConverAdapter extends RecyclerView.Adapter<HomepageConverAdapter.ViewHoder> {

    private Context context;

    /**
     * Backing list. It starts empty, so getItemCount is 0 until addAll is called.
     */
    private List<Image> mDatas = new ArrayList<>();

    public HomepageConverAdapter(Context context) {
        this.context = context;
    }

    /**
     * Notifies only the appended range. For example, with 3 items present and 2 added, positions 3
     * and 4 are reported as inserted. An empty list makes addAll return false, so nothing is
     * notified.
     */
    public void addAll(List<Image> list) {
        int start = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Always sends a full data-set change, since the number of removed rows is not passed on.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    public Image getItem(int position) {
        return mDatas.get(position);
    }

    @NonNull
    @Override
    public ViewHoder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the item root does not get layout params from the
        // RecyclerView.
        View convertView = View.inflate(context, R.layout.homepage_conver_item, null);
        return new ViewHoder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoder holder, int i) {
        // The position is written on every bind because holders are recycled. The click listener
        // reads it back to find which Image was tapped.
        holder.setPos(i);
        OtherUtils.displayImage(context, getItem(i).getFilename(), holder.img);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHoder extends RecyclerView.ViewHolder {
        private ImageView img;
        /**
         * Position last bound into this holder. onBindViewHolder sets it, and the click listener
         * uses it.
         */
        private int pos;

        public void setPos(int pos) {
            this.pos = pos;
        }

        public ViewHoder(View convertView) {
            super(convertView);
            // Returning true lets every draw pass proceed unchanged.
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    return true;
                }
            });
            img = (ImageView) convertView.findViewById(R.id.img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filename is appended as a query parameter to the endpoint built by
                    // ApiUtils.
                    String api = ApiUtils.getApiBackgroundCreate("&filename=" + getItem(pos).getFilename());
                    JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(context);
                                // A result is delivered only when the adapter was built with a
                                // HomepageConverActivity. With any other context, the response
                                // just hides the popup.
                                if (context instanceof HomepageConverActivity) {
                                    ((HomepageConverActivity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("bg", getItem(pos).getFilename()));
                                    ((HomepageConverActivity) context).finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(context);
                        }
                    });
                    // Starts with a 5000 ms timeout and allows up to 3 retries. With a backoff
                    // multiplier of 1, each retry's timeout grows by itself: 5000, 10000, 20000,
                    // 40000 ms.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }
            });
        }
    }
}
