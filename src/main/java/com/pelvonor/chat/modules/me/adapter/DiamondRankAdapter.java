/*
 * Shows a ranked list of users in a RecyclerView and lets top-ranked rows claim a prize. Each row
 * shows a medal image for ranks 1 to 3 or the rank number otherwise, an avatar, a nickname and a
 * formatted score, and ranks 1 to 5 also get a prize amount with a claim button. Rows arrive
 * through addAll and clear, and binding reads the ListBean at the row's position. A claim tap
 * sends one request. An "ok" reply fills a reused dialog with up to four gifts, and that dialog's
 * confirm button asks the hosting DiamondRankActivity to reload, so the context must be that
 * activity. Tapping an avatar opens HomepageActivity for that row's uid.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiamondRankAdapter extends RecyclerView.Adapter<DiamondRankAdapter.Holder> {

    /**
     * Rows in display order; adapter positions index straight into this list.
     */
    private List<DiamondRankList.ListBean> mDatas;
    private Context context;
    /**
     * Views of the gift dialog, looked up once when showPopupWindow first builds it and reused on
     * every later call.
     */
    private LinearLayout linear1, linear2, linear3, linear4;
    private ImageView imageView_gift1, imageView_gift2, imageView_gift3, imageView_gift4;
    private TextView textView_gift1, textView_gift2, textView_gift3, textView_gift4;
    private TextView textView_num1, textView_num2, textView_num3, textView_num4;
    /**
     * Null until the first "ok" prize reply, then built once and kept, so later claims reuse the
     * same dialog and its views.
     */
    private Dialog popupWindow;

    /**
     * The context opens activities, dialogs and toasts; the dialog's confirm button also casts it
     * to DiamondRankActivity.
     */
    public DiamondRankAdapter(Context context) {
        mDatas = new ArrayList<>();
        this.context = context;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public DiamondRankList.ListBean getItem(int position) {
        return mDatas.get(position);
    }


    /**
     * Appends rows and notifies only the new range: with 10 rows present and 5 added, it reports
     * an insertion at 10 for 5 items. An empty list makes addAll return false, so nothing is
     * notified.
     */
    public void addAll(List<DiamondRankList.ListBean> data) {
        int before = mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(before, data.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diamond_rank, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final DiamondRankList.ListBean listBean=mDatas.get(position);
        String rank_number = listBean.getRank_number();
        // Rank is a string compared by value; a null rank would throw here, since switching on a
        // null String throws NullPointerException.
        switch (rank_number) {
            case "1":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.diamondranking_first);
                break;
            case "2":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.diamondranking_second);
                break;
            case "3":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.diamondranking_third);
                break;
            // Any other rank, such as "12", hides the medal and shows the text "12".
            default:
                holder.iv_diamond_rank.setVisibility(View.GONE);
                holder.tv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setText(String.valueOf(rank_number));
                break;
        }

        //填充头像数据
        holder.iv_diamond_rank_avator.setImageURI(OtherUtils.getFileUrl(listBean.getAvatar()));

        //填充姓名
        holder.tv_diamond_rank_nickname.setText(listBean.getNickname());

        //填充money值
        if (listBean.getScore() != null && !"".equals(listBean.getScore())) {
            // Score must be a plain integer string within long range or parseLong throws; a null
            // or empty score skips the update.
            holder.tv_diamond_money.setText(OtherUtils.format3Num(Long.parseLong(listBean.getScore())));
        }


        //填充其它信息
        String rank_number_other = mDatas.get(position).getRank_number();
        // The same rank string decides the prize area: ranks 1 to 5 show a prize amount and a
        // claim button, and any other rank shows only button_text in tv_no_coins.
        switch (rank_number_other) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
                if (listBean.getPrize_money() != null && !"".equals(listBean.getPrize_money())) {
                    holder.tv_encourage_coins_num.setText(OtherUtils.format3Num(Long.parseLong(listBean.getPrize_money())));
                }
                holder.tv_get_coins.setText(listBean.getButton_text());
                // Only "0" gives the disabled background; any other value, null included, gives
                // the yellow one. Both branches show the same views, and the click listener below
                // is attached either way.
                if ("0".equals(listBean.getButton_click())) {//不可点击
                    holder.ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setBackgroundResource(R.drawable.shape_diamond_rank_disable);
                    holder.tv_no_coins.setVisibility(View.GONE);
                } else {//可点击
                    holder.ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setBackgroundResource(R.drawable.shape_diamond_rank_yellow_normal);
                    holder.tv_no_coins.setVisibility(View.GONE);
                }
                break;
            default:
                holder.ll_diamond_rank_hasCoins.setVisibility(View.GONE);
                holder.tv_no_coins.setVisibility(View.VISIBLE);
                holder.tv_get_coins.setVisibility(View.GONE);
                holder.tv_no_coins.setText(listBean.getButton_text());
                break;
        }

        //点击事件
        holder.tv_get_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries nothing from this row, so every claim button hits the same
                // URL.
                getDiamondGift();
            }
        });

        //头像点击时
        holder.iv_diamond_rank_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                String uid = mDatas.get(position).getUid();
                // uid must parse as an int, or parseInt throws when the avatar is tapped.
                intent.putExtra("uid", Integer.parseInt(uid));
                context.startActivity(intent);
            }
        });

        //隐藏排名list的最后一条分隔线
        if (position == (mDatas.size() - 1)) {
            holder.iv_diamond_rank_line.setVisibility(View.GONE);
        } else {
            holder.iv_diamond_rank_line.setVisibility(View.VISIBLE);
        }

        holder.itemView.setTag(listBean.getAvatar());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        ImageView iv_diamond_rank;
        TextView tv_diamond_rank;
        SimpleDraweeView iv_diamond_rank_avator;
        TextView tv_diamond_rank_nickname;
        TextView tv_encourage_coins_num;
        ImageView iv_diamond_rank_line;
        TextView tv_diamond_money;
        TextView tv_get_coins;
        TextView tv_no_coins;
        LinearLayout ll_diamond_rank_hasCoins;

        public Holder(View itemView) {
            super(itemView);
            iv_diamond_rank = itemView.findViewById(R.id.iv_diamond_rank);
            iv_diamond_rank_avator = itemView.findViewById(R.id.iv_diamond_rank_avator);
            iv_diamond_rank_line = itemView.findViewById(R.id.iv_diamond_rank_line);
            tv_diamond_rank = itemView.findViewById(R.id.tv_diamond_rank);
            tv_diamond_rank_nickname = itemView.findViewById(R.id.tv_diamond_rank_nickname);
            tv_encourage_coins_num = itemView.findViewById(R.id.tv_encourage_coins_num);
            tv_diamond_money = itemView.findViewById(R.id.tv_diamond_money);
            tv_get_coins = itemView.findViewById(R.id.tv_get_coins);
            tv_no_coins = itemView.findViewById(R.id.tv_no_coins);
            ll_diamond_rank_hasCoins = itemView.findViewById(R.id.ll_diamond_rank_hasCoins);
        }
    }

    /**
     * 获取钻石排行鼓励礼物
     */
    private void getDiamondGift() {
        // Requests the prize list from the rank prize endpoint; with a null body, Volley sends
        // this JsonObjectRequest as a GET.
        final String url = ApiUtils.getApiRankGetDiamondPrize();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply is parsed only when MySingleton.showErrorCode returns false for
                    // it.
                    if (!MySingleton.showErrorCode(context, response)) {
                        User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        if (user_vip_gift.getStatus() != null) {
                            // Status is matched ignoring case, so "OK" also opens the dialog; any
                            // other status, or none, does nothing.
                            if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                                showPopupWindow(user_vip_gift.getPrize());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, and a null prize list reaching showPopupWindow, end here and
                    // are only printed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors, once the retries run out, only show a short failure
                // toast.
                ToastUtils.getInstance().showToast(context, context.getString(R.string.task_accept_award_faild), Toast.LENGTH_SHORT).show();
            }
        });
        // The first timeout is 5000 ms, with up to 3 retries, and a multiplier of 1 doubles the
        // timeout on each retry: 5, 10, 20, then 40 seconds, four attempts in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        // Queued on the shared request queue; Volley delivers both listeners on the main thread,
        // so they may touch views.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    //显示礼物的弹框
    private void showPopupWindow(List<PrizeBean> gift) {
        // The dialog and its views are built only on the first call; later calls skip straight to
        // filling the slots.
        if (popupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_get_wealth_gift, null);
            linear1 = view.findViewById(R.id.linear1);
            linear2 = view.findViewById(R.id.linear2);
            linear3 = view.findViewById(R.id.linear3);
            linear4 = view.findViewById(R.id.linear4);

            imageView_gift1 = view.findViewById(R.id.imageView_gift1);
            imageView_gift2 = view.findViewById(R.id.imageView_gift2);
            imageView_gift3 = view.findViewById(R.id.imageView_gift3);
            imageView_gift4 = view.findViewById(R.id.imageView_gift4);

            textView_gift1 = view.findViewById(R.id.textView_gift1);
            textView_gift2 = view.findViewById(R.id.textView_gift2);
            textView_gift3 = view.findViewById(R.id.textView_gift3);
            textView_gift4 = view.findViewById(R.id.textView_gift4);

            textView_num1 = view.findViewById(R.id.textView_num1);
            textView_num2 = view.findViewById(R.id.textView_num2);
            textView_num3 = view.findViewById(R.id.textView_num3);
            textView_num4 = view.findViewById(R.id.textView_num4);

            textView_num1 = view.findViewById(R.id.textView_num1);
            textView_num2 = view.findViewById(R.id.textView_num2);
            textView_num3 = view.findViewById(R.id.textView_num3);
            textView_num4 = view.findViewById(R.id.textView_num4);


            // The confirm button sends no request: it shows a toast, dismisses the dialog and
            // reloads the list, and the cast throws ClassCastException if the context is not a
            // DiamondRankActivity.
            view.findViewById(R.id.button_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();

                    //金币领取成功后，重新获取列表
                    ((DiamondRankActivity) context).initData();
                }
            });
            // A full-screen dialog without a title bar, its window background taken from the
            // black30 color resource.
            popupWindow = new Dialog(context, R.style.Dialog_Fullscreen);
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupWindow.setContentView(view);
            popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            popupWindow.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.color.black30));
        }

        // All four slots are hidden first so a reused dialog never keeps slots from an earlier,
        // longer prize list: after a 4-gift reply, a 2-gift reply shows only slots 1 and 2.
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);

        // Slot n is filled only when the list has at least n gifts, and gifts beyond the fourth
        // are ignored; a gift whose number is 3 shows as "X3".
        if (gift.size() >= 1) {
            linear1.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, gift.get(0).getPic(), imageView_gift1);
            textView_gift1.setText(gift.get(0).getName());
            textView_num1.setText("X" + gift.get(0).getNumber());
        }
        if (gift.size() >= 2) {
            linear2.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, gift.get(1).getPic(), imageView_gift2);
            textView_gift2.setText(gift.get(1).getName());
            textView_num2.setText("X" + gift.get(1).getNumber());
        }
        if (gift.size() >= 3) {
            linear3.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, gift.get(2).getPic(), imageView_gift3);
            textView_gift3.setText(gift.get(2).getName());
            textView_num3.setText("X" + gift.get(2).getNumber());
        }
        if (gift.size() >= 4) {
            linear4.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, gift.get(3).getPic(), imageView_gift4);
            textView_gift4.setText(gift.get(3).getName());
            textView_num4.setText("X" + gift.get(3).getNumber());
        }

        popupWindow.show();
    }
}
