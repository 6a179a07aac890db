/*
 * Renders book orders as package cards, each with a package id, pickup apartment, book count, pay
 * date, an optional courier name and tracking number, a status label and a nested grid of the
 * package's books. The order list comes in through setData and is read only in getView, which
 * fills a recycled row through its ViewHolder. getView also wires three tap paths: the
 * box-password text and the detail button hand the row's order to the PackageListener, and the
 * tracking number opens a WebView dialog. Rows are recycled, so each branch sets visibility and
 * text explicitly and a reused row keeps nothing from its previous order.
 */
package com.renlavan.sdll.mylib.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.view.MyGridView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookOrder;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.List;

public class PackageAdapter extends BaseAdapter {

    private Context context;
    private List<BookOrder> orderList;
    private LayoutInflater inflater;
    /**
     * Receives the user actions for a row, and is always given the row's BookOrder rather than a
     * position.
     */
    private PackageListener listener;
    /**
     * Overwritten on every getView call with the bound row's tracking number, so it holds whatever
     * row was bound last, not the row that is tapped later.
     */
    private String deliveryOrderno;

    public PackageAdapter(Context context, PackageListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list view shows no rows.
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int i) {
        return orderList == null ? null : orderList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only swaps the reference; rows already on screen keep their old content until the adapter is
     * notified of the change.
     */
    public void setData(List<BookOrder> orderList) {
        this.orderList = orderList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated against parent without attaching, so the parent's layout params
        // apply while the list view still does the attaching; its child views are looked up once
        // and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_package_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textPackageNo = (TextView) convertView.findViewById(R.id.text_package_no);
            viewHolder.textBookNumber = (TextView) convertView.findViewById(R.id.text_book_number);
            viewHolder.textDeliveryName = (TextView) convertView.findViewById(R.id.text_deliveryName);
            viewHolder.textDeliveryOrderno = (TextView) convertView.findViewById(R.id.text_deliveryOrderno);
            viewHolder.textPacageAppartmentName = (TextView) convertView.findViewById(R.id.text_package_appartmentname);
            viewHolder.textBoxPwd = (TextView) convertView.findViewById(R.id.text_package_pwd);
            viewHolder.textPackageDetail = (TextView) convertView.findViewById(R.id.text_package_details);
            viewHolder.btnPackage = (LinearLayout) convertView.findViewById(R.id.btn_check_package_detail);
            viewHolder.textPackageDate = (TextView) convertView.findViewById(R.id.text_package_date);
            viewHolder.bridBook = (com.renlavan.mylib.view.MyGridView) convertView.findViewById(R.id.grid_books);
            viewHolder.layoutDeliveryName =(LinearLayout)convertView.findViewById(R.id.layout_deliveryName);
            viewHolder.layoutDeliveryNo =(LinearLayout)convertView.findViewById(R.id.layout_deliveryOrderno);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textPackageNo.setText(orderList.get(position).getPackageid());
        viewHolder.textPacageAppartmentName.setText(orderList.get(position).getPick().getAppartment());
        // The item count is placed between fixed text before and after it.
        viewHolder.textBookNumber.setText("共" + orderList.get(position).getOrderitemsCount() + "本");
        viewHolder.textPackageDate.setText(orderList.get(position).getPayDate());
        // The courier-name block is hidden when the name is blank and made visible again
        // otherwise, which matters when a recycled row held a named courier.
        if (StringUtils.isBlank(orderList.get(position).getDeliveryName())) {
            viewHolder.layoutDeliveryName.setVisibility(View.GONE);
        } else {
            viewHolder.layoutDeliveryName.setVisibility(View.VISIBLE);
            viewHolder.textDeliveryName.setText(orderList.get(position).getDeliveryName());
        }
        deliveryOrderno = orderList.get(position).getDeliveryOrderno();
        // 每一行的快递单号，供点击查询时使用
        final String rowDeliveryOrderno = deliveryOrderno;
        // The tracking-number block follows the same hide-or-show rule as the courier name.
        if (StringUtils.isBlank(deliveryOrderno)) {
            viewHolder.layoutDeliveryNo.setVisibility(View.GONE);
        } else {
            viewHolder.layoutDeliveryNo.setVisibility(View.VISIBLE);
            viewHolder.textDeliveryOrderno.setText(deliveryOrderno);

        }

        // Only status 4 shows the box password. Statuses not covered by the switch below clear the
        // detail text.
        int ostatus = orderList.get(position).getOstatus();
        //4:箱子已到
        if (ostatus == 4) {
            viewHolder.textBoxPwd.setVisibility(View.VISIBLE);
            // For status 4 the box password must be non-null, because it is trimmed before the
            // blank check.
            String boxPwd = orderList.get(position).getBoxpwd();
            // A blank password turns the text into a clickable prompt that asks the listener to
            // fetch it; a present one is shown as-is and clicking is turned off. For example, a
            // password of "  " trims to "" and shows the prompt.
            if ("".equals(boxPwd.trim())) {
                viewHolder.textBoxPwd.setText("获取取书密码");
                viewHolder.textBoxPwd.setClickable(true);
                viewHolder.textBoxPwd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the value captured at bind time; if the list has since been
                        // replaced by a shorter one, the tap is ignored instead of reading past
                        // its end.
                        if (position < orderList.size()) {
                            listener.getBoxPwd(orderList.get(position));
                        }
                    }
                });
            } else {
                viewHolder.textBoxPwd.setText(boxPwd);
                viewHolder.textBoxPwd.setClickable(false);
            }
        } else {
            viewHolder.textBoxPwd.setVisibility(View.GONE);
        }

        // Each status code maps to one string resource, and 4 labels the row as arrived, matching
        // the password branch above.
        switch (ostatus) {
            case 3:
                viewHolder.textPackageDetail.setText(R.string.state_package_sending);
                break;
            case 4:
                viewHolder.textPackageDetail.setText(R.string.state_package_arrived);
                break;
            case 8:
                viewHolder.textPackageDetail.setText(R.string.state_packing);
                break;
            case 9:
                viewHolder.textPackageDetail.setText(R.string.state_reader_take);
                break;
            case 31:
                viewHolder.textPackageDetail.setText(R.string.state_reader_not_take);
                break;
            case 32:
                viewHolder.textPackageDetail.setText(R.string.logtype_overdate_cancel_borrow);
                break;
            case 33:
                viewHolder.textPackageDetail.setText(R.string.logtype_debt_cancel_borrow);
                break;
            case 34:
                viewHolder.textPackageDetail.setText(R.string.logtype_overnum_cancel_borrow);
                break;
            case 35:
                viewHolder.textPackageDetail.setText(R.string.logtype_over_max_price);
                break;
            case 36:
                viewHolder.textPackageDetail.setText(R.string.state_reader_giveup);
                break;
            default:
                viewHolder.textPackageDetail.setText("");
                break;
        }
        // A fresh book adapter is built on every bind, so the nested grid shows the current
        // order's items even in a recycled row.
        PackageBooksAdapter adapter = new PackageBooksAdapter(context);
        adapter.setData(orderList.get(position).getItemList());
        viewHolder.bridBook.setAdapter(adapter);
        viewHolder.btnPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < orderList.size()) {
                    listener.onPackageDetail(orderList.get(position));
                }
            }
        });

        viewHolder.textDeliveryOrderno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog and its WebView are built anew on each tap, so every tap loads the
                // tracking page from scratch; the layout is inflated without a parent because the
                // AlertDialog supplies its own container.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View dialogView = inflater.inflate(R.layout.dialog_webview, null);
                WebView webview = (WebView) dialogView.findViewById(R.id.webview);
                WebSettings websettings = webview.getSettings();
                websettings.setSupportZoom(true);
                webview.getSettings().setDomStorageEnabled(true);
                webview.requestFocus();
                websettings.setUseWideViewPort(true);
                webview.getSettings().setLoadWithOverviewMode(true);
                // 不允许访问文件数据
                webview.getSettings().setAllowFileAccess(false);
                websettings.setJavaScriptEnabled(true);

                // The captured tracking number is URI-encoded before it becomes a query value, so
                // characters such as spaces or '&' cannot split the query string.
                String postUrl ="http://tracking.library.example/cloudils/expressage/expressageDetail?type=youzhengguonei&postid="+Uri.encode(rowDeliveryOrderno);

                webview.loadUrl(postUrl);

                builder.setView(dialogView);
                // 让WebView能够响应超链接
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        String scheme = url == null ? null : Uri.parse(url).getScheme();
                        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                            return true;
                        }
                        view.loadUrl(url);
                        return false;
                    }
                });

                // The size is set after show(), once the dialog's window exists: width and height
                // become seven tenths of the screen by integer arithmetic, e.g. 1080 by 1920
                // pixels gives 756 by 1344.
                Dialog dialog = builder.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                lp.width = screenWidth * 7 / 10;
                lp.height = screenHeight * 7 / 10;//按屏幕尺寸的七成设置Dialog大小
                dialog.getWindow().setAttributes(lp);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView textPackageNo;
        TextView textBookNumber;
        TextView textDeliveryName;
        TextView textDeliveryOrderno;
        TextView textPacageAppartmentName;
        TextView textBoxPwd;
        TextView textPackageDetail;
        TextView textPackageDate;
        MyGridView bridBook;
        LinearLayout btnPackage;
        LinearLayout layoutDeliveryName;
        LinearLayout layoutDeliveryNo;
    }

    /**
     * Actions the adapter leaves to its host, each called with the affected order or book.
     */
    public interface PackageListener {
        void onPackageDetail(BookOrder order);

        void onBookDetail(Book book);

        void getBoxPwd(BookOrder order);
    }


}
