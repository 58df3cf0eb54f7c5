/*
 * Pager adapter that shows a caller-supplied list of ready-made views, one per page. setData
 * replaces the list and notifies the pager. Because getItemPosition returns POSITION_NONE, the
 * pager then drops and re-instantiates every page, so replaced views are actually displayed.
 */
package co.veldafen.your_event.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Vista_6_PageAdapter extends PagerAdapter {
    private List<View> viewList;

    public Vista_6_PageAdapter() {
        viewList = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent; it is attached here and detached again in destroyItem.
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The elements are copied into viewList, so later changes to the caller's list do not affect
     * the pager; a null or empty list leaves zero pages.
     */
    public void setData(List<View> vistas) {
        viewList.clear();
        if (vistas != null && !vistas.isEmpty()) {
            viewList.addAll(vistas);
        }
        notifyDataSetChanged();
    }

    List<View> getData() {
        if (viewList == null) {
            viewList = new ArrayList<>();
        }
        return viewList;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
