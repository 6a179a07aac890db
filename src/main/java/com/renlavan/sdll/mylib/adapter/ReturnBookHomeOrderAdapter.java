/*
 * Lists return-book-at-home orders; each row shows the pickup point's name, phone and full
 * address, the courier, order number, price, add time and a grid of the order's books. setData
 * supplies the orders, and getView binds a recycled row through its ViewHolder and gives the grid
 * a new PackageBooksAdapter on every bind. Tapping a book in the grid converts its Orderitem into
 * a Book and opens BookDetailActivity with it.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.mylib.view.MyGridView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.Orderitem;
import com.renlavan.sdll.mylib.data.ReturnBookHomeOrder;

import java.util.List;

public class ReturnBookHomeOrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ReturnBookHomeOrder> orderList;
    public ReturnBookHomeOrderAdapter(Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // A list that was never set counts as zero rows.
        return orderList==null?0:orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList==null?null:orderList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Only replaces the reference; rows on screen are redrawn once the adapter is notified.
     */
    public void setData(List<ReturnBookHomeOrder> orderList){
        this.orderList=orderList;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView==null){
            // Inflated against viewGroup without attaching, so the list view does the attaching
            // later.
            convertView=inflater.inflate(R.layout.layout_return_book_home_lists,viewGroup,false);
            viewHolder=new ViewHolder();
            viewHolder.textOrderName=(TextView)convertView.findViewById(R.id.text_order_name);
            viewHolder.textOrderPhoneNumber=(TextView)convertView.findViewById(R.id.text_order_phone_number);
            viewHolder.textOrderAddress=(TextView)convertView.findViewById(R.id.text_order_address);
            viewHolder.textOrderDeliverCompany=(TextView)convertView.findViewById(R.id.text_order_deliver_company);
            viewHolder.textOrderNo=(TextView)convertView.findViewById(R.id.text_order_no);
            viewHolder.textOrderPay=(TextView)convertView.findViewById(R.id.text_order_pay);
            viewHolder.textOrderAddTime=(TextView)convertView.findViewById(R.id.text_order_add_time);
            viewHolder.bridBook=(MyGridView)convertView.findViewById(R.id.grid_books);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        ReturnBookHomeOrder order=orderList.get(position);
        viewHolder.textOrderName.setText(order.getPointName());
        viewHolder.textOrderPhoneNumber.setText(order.getPointPhone());
        // The address is the plain concatenation of province, city, region and point address, with
        // no separator inserted between them.
        viewHolder.textOrderAddress.setText(order.getProvince()+order.getCity()+order.getRegion()+order.getPointAddr());
        viewHolder.textOrderDeliverCompany.setText(order.getDeliveryName());
        viewHolder.textOrderNo.setText(order.getOrderno());
        viewHolder.textOrderAddTime.setText(order.getAddTime());
        // The price is turned into a String first so setText shows it as text; an int passed
        // directly would go to the overload that takes a string resource id.
        viewHolder.textOrderPay.setText(String.valueOf(order.getPointPrice()));
        // A new grid adapter per bind keeps a recycled row from showing the previous order's
        // books.
        PackageBooksAdapter adapter=new PackageBooksAdapter(context);
        adapter.setData(orderList.get(position).getItemList());
        viewHolder.bridBook.setAdapter(adapter);
        // The listener is replaced on each bind and captures this row's position; it reads the
        // list at tap time, so the book opened is the one at itemPostion in that row's current
        // item list.
        viewHolder.bridBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPostion, long id) {
                Intent intent=new Intent(context,BookDetailActivity.class);
                // The Book goes into the intent under the key "book", which the detail screen must
                // read with the same key.
                intent.putExtra("book",converToBook(orderList.get(position).getItemList().get(itemPostion)));
                context.startActivity(intent);

            }

            // Copies the fields Orderitem shares with Book, with bookID becoming the record number
            // and libCode the library code; any other Book fields keep the values a new Book
            // starts with.
            public Book converToBook(Orderitem item){
                Book book=new Book();
                book.setBookRecNo(item.getBookID());
                book.setTitle(item.getTitle());
                book.setSubject(item.getSubject());
                book.setSummary(item.getSummary());
                book.setLibcode(item.getLibCode());
                book.setAuthor(item.getAuthor());
                book.setBookjpgb(item.getBookjpgb());
                book.setBookjpgs(item.getBookjpgs());
                book.setPublisher(item.getPublisher());
                book.setPubdate(item.getPubdate());
                book.setIsbn(item.getIsbn());
                book.setIssn(item.getIssn());
                return book;
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so lookups run once per inflated row.
     */
    class ViewHolder{
        TextView textOrderName;
        TextView textOrderPhoneNumber;
        TextView textOrderAddress;
        TextView textOrderDeliverCompany;
        TextView textOrderNo;
        TextView textOrderPay;
        TextView textOrderAddTime;
        MyGridView bridBook;
    }
}
