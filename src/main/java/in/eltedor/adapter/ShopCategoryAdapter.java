/*
 * Shows shop categories as rows, each with an image that Glide loads from the category's URL and
 * the category name.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.entity.ShopData;

import java.util.List;

public class ShopCategoryAdapter extends RecyclerView.Adapter<ShopCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private List<ShopData> categories;

    public ShopCategoryAdapter(Context context, List<ShopData> categories) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row root's layout attributes are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_catogery, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Unlike the null check in GoodsListAdapter, every position here is expected to hold a
        // non-null entry.
        ShopData category = categories.get(position);
        // Glide ties the request to the context's lifecycle and fills the image view
        // asynchronously.
        Glide.with(context).load(category.getImageUrl()).into(holder.imageView);
        holder.nameView.setText(category.getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        return categories != null ? categories.size() : 0;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.id_iv_category);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_category_name);
        }
    }

}
