/*
 * Shows yearly deposit options as a list of amounts, one row per RuleLoan, and marks the row whose
 * level code matches the one given to setLevel. Callers supply rows with setData and the chosen
 * level with setLevel, then refresh the list so getView runs again; with no data the list is
 * empty. getView reuses recycled rows through a ViewHolder kept as the view's tag, so each bind
 * must reset the color and check mark an earlier row may have left.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.RuleLoan;

import java.util.List;

/**
 * 包年
 */
public class DepositByYearAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<RuleLoan> ruleLoanList;
    /**
     * Level code of the chosen option; while it is null, getView leaves the highlight state to the
     * selected flag alone.
     */
    private String levelCode;
    /**
     * When false, getView first hides the check mark and turns the amount black, before any level
     * match is applied.
     */
    private Boolean selected = false;
    private DepositListener listener;

    public DepositByYearAdapter(Context context, DepositListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<RuleLoan> ruleLoanList) {
        this.ruleLoanList = ruleLoanList;
    }

    public void setLevel(String levelCode) {
        this.levelCode = levelCode;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty, so the list view asks for no rows.
        return ruleLoanList == null ? 0 : ruleLoanList.size();
    }

    @Override
    public Object getItem(int position) {
        return ruleLoanList == null ? null : ruleLoanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_deposit_by_year, null);
            holder = new ViewHolder();
            holder.layoutDepositByYearMoney = (RelativeLayout) convertView.findViewById(R.id.layout_deposit_by_year_money);
            holder.imageSelect = (ImageView) convertView.findViewById(R.id.image_deposit_by_year_select);
            holder.textMoney = (TextView) convertView.findViewById(R.id.text_deposit_by_year_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets the row when nothing is selected, because a recycled view may still show the
        // green color and check mark of another position.
        if (!selected) {
            holder.imageSelect.setVisibility(View.GONE);
            holder.textMoney.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Amount is the deposit followed by 元, e.g. a deposit of 200 shows as 200元.
        holder.textMoney.setText(ruleLoanList.get(position).getDeposit() + "元");
        // Only when a level is set: the matching row turns green (color_14c972) with its check
        // visible, and every other row is forced back to black with the check hidden, so recycling
        // cannot leave two rows marked.
        if (levelCode != null) {
            if (levelCode.equals(ruleLoanList.get(position).getLevelCode())) {
                holder.textMoney.setTextColor(context.getResources().getColor(R.color.color_14c972));
                holder.imageSelect.setVisibility(View.VISIBLE);
            } else {
                holder.textMoney.setTextColor(context.getResources().getColor(R.color.black));
                holder.imageSelect.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's views found once at inflation, so reused rows skip the lookups.
     */
    class ViewHolder {
        RelativeLayout layoutDepositByYearMoney;
        TextView textMoney;
        ImageView imageSelect;
    }

    /**
     * Callback type for a change of chosen level, carrying the level's code and name.
     */
    public interface DepositListener {
        void onChangeLevel(String levelCode, String levelName);
    }
}
