/*
 * Fills each grid cell with the bitmap of one ItemData, reading positions straight from the list
 * object the caller passed in. Clearing, refilling or reordering that list therefore changes what
 * getView returns once the adapter is notified. Cells are recycled by keeping a holder in each
 * view's tag.
 */
package jp.zalderio.howoldareyou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DataListAdapter extends ArrayAdapter<ItemData> {

    private Context context;
    private int resourceId;
    private List<ItemData> itemData;
    private LayoutInflater inflater;

    // ViewHolderパターンの利用
    @SuppressWarnings("PMD.ClassNamingConventions")
    static class ViewHolder {
        ImageView imageView;
        TextView birthday;
    }

    public DataListAdapter(Context context, int resourceId, List<ItemData> itemData) {
        super(context, resourceId, itemData);
        this.context = context;
        this.resourceId = resourceId;
        this.itemData = itemData;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // A cell is inflated only when the grid offers no recycled view. The holder keeps the
        // looked-up ImageView in the tag, so reused cells skip findViewById.
        if (convertView == null) {

            view = inflater.inflate(this.resourceId, parent, false);

            holder = new ViewHolder();

            holder.imageView = view.findViewById(R.id.imageViewItem);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Indexes the stored list directly, so position must be below its current size.
        ItemData item = this.itemData.get(position);
        holder.imageView.setImageBitmap(item.getPhoto());

        return view;
    }

}
