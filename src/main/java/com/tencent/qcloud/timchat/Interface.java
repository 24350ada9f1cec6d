/*
 * Holds listeners shared by the chat screens. Its row-touch listener feeds touch events to a
 * GestureDetector and maps single taps and long presses to the row under the finger. The events
 * themselves are left to the RecyclerView.
 */
package com.tencent.qcloud.timchat;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared listeners of the chat UI.
 */
public class Interface {

    /**
     * Turns taps and long presses on a RecyclerView's rows into item clicks with the row's
     * adapter position.
     */
    public abstract static class OnItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;
        private final RecyclerView recyclerView;

        public OnItemTouchListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The coordinates are in the RecyclerView's own space, so findChildViewUnder
                    // gives the row that was hit; a tap between rows finds none and calls nothing.
                    View child = OnItemTouchListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        RecyclerView.ViewHolder vh = OnItemTouchListener.this.recyclerView.getChildViewHolder(child);
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed or rebound, so an implementation that indexes a list has
                        // to check it.
                        onItemClick(vh, vh.getAdapterPosition());
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = OnItemTouchListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        RecyclerView.ViewHolder vh = OnItemTouchListener.this.recyclerView.getChildViewHolder(child);
                        onLongItemClick(vh, vh.getAdapterPosition());
                    }
                }
            });
        }

        public abstract void onItemClick(RecyclerView.ViewHolder vh, int position);

        /**
         * Long presses are ignored unless a subclass overrides this.
         */
        public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            // Returning false never claims the gesture, so scrolling and the rows' own touch
            // handling go on as usual.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
