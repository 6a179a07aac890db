/*
 * Lists one line of text per RuleLoan, built by formatting a string resource with the rule's name,
 * deposit and loan count. setData supplies the list, and getView binds each row, reusing recycled
 * rows through a ViewHolder kept as the view's tag.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.RuleLoan;

import java.util.List;

public class DepositByYearDescriptionAdapter extends BaseAdapter {
    private List<RuleLoan> ruleLoanList;
    private LayoutInflater inflater;
    private Context context;

    public DepositByYearDescriptionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<RuleLoan> ruleLoanList) {
        this.ruleLoanList = ruleLoanList;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_deposit_by_year_description, null);
            holder = new ViewHolder();
            holder.textDescription = (TextView) convertView.findViewById(R.id.text_deposit_by_year_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is rebuilt on every bind, so a recycled row always shows the rule at its
        // current position.
        holder.textDescription.setText(getDescription(ruleLoanList.get(position)));
        return convertView;
    }

    class ViewHolder {
        TextView textDescription;
    }

    private String getDescription(RuleLoan ruleLoan) {
        // Arguments fill the resource's placeholders in order: rule name, deposit, then loan
        // count. The resource's format specifiers must accept those value types, or String.format
        // throws.
        String description = String.format(context.getString(R.string.deposit_by_book_price_description),
                ruleLoan.getRulename(), ruleLoan.getDeposit(), ruleLoan.getLoannum());
        return description;
    }
}
