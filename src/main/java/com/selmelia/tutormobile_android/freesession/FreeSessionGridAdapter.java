/*
 * Lays out the category grid. Position 0 holds a supplied header view, and each later position
 * shows one category at index position minus one. getItemViewType and isHeaderPosition mark the
 * header, and onCreateViewHolder reuses the header view or inflates a cell. onBindViewHolder fills
 * a cell's texts, colours and icon, then sets its margins from its row and column. Taps reach
 * clickListener through FreeSessionGridViewHolder, and FreeSessionSpanSizeLookup uses
 * isHeaderPosition to stretch the header across a row.
 */
package com.selmelia.tutormobile_android.freesession;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.obleno.common.data.CategoryInfo;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;

public class FreeSessionGridAdapter extends RecyclerView.Adapter<FreeSessionGridViewHolder> {
    private Context context;
    private View headerView;
    private ArrayList<CategoryInfo> items;
    private ImageLoaderHelper imageLoader;

    /**
     * Every cell margin is a fraction of these: the width scales the side margins and the height
     * scales the top and bottom ones.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * A count of 4 picks the first margin scheme, and any other count picks the second, which also
     * handles a third column.
     */
    private int spanCount;

    /**
     * Package-visible so each view holder can forward taps to it; while it is null, taps are
     * dropped.
     */
    OnItemClickListener clickListener;

    public FreeSessionGridAdapter(Context context, View headerView, ArrayList<CategoryInfo> items, int spanCount, int screenWidth, int screenHeight) {
        this.context = context;
        this.headerView = headerView;
        this.items = items;
        this.spanCount = spanCount;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        imageLoader = ImageLoaderHelper.getInstance(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isHeaderPosition(int position) {
        return (position == 0) ? true : false;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One slot beyond the categories for the header, so an empty list still shows the header.
        return items.size() + 1;
    }

    @Override
    public FreeSessionGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FreeSessionGridViewHolder vh;
        if (viewType == 0) {
            // The header holder wraps the view given to the constructor, so the header is never
            // inflated here.
            vh = new FreeSessionGridViewHolder(this, headerView, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_session_grid, parent, false);
            vh = new FreeSessionGridViewHolder(this, v, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(FreeSessionGridViewHolder holder, int position) {
        if (!isHeaderPosition(position)) {
            // The header takes slot 0, so grid position 1 binds category 0.
            CategoryInfo item = items.get(position - 1);
            holder.titleText.setText(item.getTitleLocal());
            // Color.parseColor throws IllegalArgumentException on a code it cannot parse, so each
            // category needs a valid colour string such as #RRGGBB.
            holder.titleText.setTextColor(Color.parseColor(item.getTextColorCode()));
            holder.engTitleText.setTextColor(Color.parseColor(item.getTextColorCode()));
            holder.engTitleText.setText(item.getTitleEn());
            // Loads the font from assets again on every bind.
            holder.engTitleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.otf"));
            imageLoader.displayImage(item.getIconUrl(), holder.thumbImage);
            if (this.spanCount == 4) {
                // The row is the item index divided by the column count. With 4 columns, items 0
                // to 3 form row 0, which gets no top margin and a bottom margin of 2.4% of screen
                // height.
                if ((position - 1) / this.spanCount == 0) {
                    // Copying the current params keeps the cell's width and height, and setMargins
                    // then overwrites all four margins, so nothing from a recycled cell's earlier
                    // row carries over.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.rootLayout.getLayoutParams());
                    // The default is 2% of width on each side, and the chain below replaces it;
                    // with 4 columns, every column matches one of the cases.
                    params.setMargins((int)(this.screenWidth * .02), 0, (int)(this.screenWidth * .02), (int)(this.screenHeight * .024));
                    // The column is the index modulo the column count. Outer columns get 5.8% on
                    // the screen side and nothing inside, and the second and second-to-last
                    // columns get 4% outside and 2% inside. With width 1080 and height 1920,
                    // position 1 is row 0, column 0, giving left 62, top 0, right 0 and bottom 46
                    // after truncation.
                    if ((position - 1) % this.spanCount == 0) {
                        params.setMargins((int)(this.screenWidth * .058), 0, 0, (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == 1) {
                        params.setMargins((int)(this.screenWidth * .04), 0, (int)(this.screenWidth * .02), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == this.spanCount - 2) {
                        params.setMargins((int)(this.screenWidth * .02), 0, (int)(this.screenWidth * .04), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == spanCount - 1) {
                        params.setMargins(0, 0, (int)(this.screenWidth * .058), (int)(this.screenHeight * .024));
                    }

                    holder.rootLayout.setLayoutParams(params);
                } else if ((position - 1) / this.spanCount == (items.size() - 1) / this.spanCount) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.rootLayout.getLayoutParams());
                    params.setMargins((int)(this.screenWidth * .02), (int)(this.screenHeight * .024), (int)(this.screenWidth * .02), (int)(this.screenHeight * .048));
                    if ((position - 1) % this.spanCount == 0) {
                        params.setMargins((int)(this.screenWidth * .058), (int)(this.screenHeight * .024), 0, (int)(this.screenHeight * .048));
                    } else if ((position - 1) % this.spanCount == 1) {
                        params.setMargins((int)(this.screenWidth * .04), (int)(this.screenHeight * .024), (int)(this.screenWidth * .02), (int)(this.screenHeight * .048));
                    } else if ((position - 1) % this.spanCount == this.spanCount - 2) {
                        params.setMargins((int)(this.screenWidth * .02), (int)(this.screenHeight * .024), (int)(this.screenWidth * .04), (int)(this.screenHeight * .048));
                    } else if ((position - 1) % this.spanCount == spanCount - 1) {
                        params.setMargins(0, (int)(this.screenHeight * .024), (int)(this.screenWidth * .058), (int)(this.screenHeight * .048));
                    }

                    holder.rootLayout.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.rootLayout.getLayoutParams());
                    // Middle rows get 2.4% of height above and below.
                    params.setMargins((int)(this.screenWidth * .02), (int)(this.screenHeight * .024), (int)(this.screenWidth * .02), (int)(this.screenHeight * .024));
                    if ((position - 1) % this.spanCount == 0) {
                        params.setMargins((int)(this.screenWidth * .058), (int)(this.screenHeight * .024), 0, (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == 1) {
                        params.setMargins((int)(this.screenWidth * .04), (int)(this.screenHeight * .024), (int)(this.screenWidth * .02), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == this.spanCount - 2) {
                        params.setMargins((int)(this.screenWidth * .02), (int)(this.screenHeight * .024), (int)(this.screenWidth * .04), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == spanCount - 1) {
                        params.setMargins(0, (int)(this.screenHeight * .024), (int)(this.screenWidth * .058), (int)(this.screenHeight * .024));
                    }

                    holder.rootLayout.setLayoutParams(params);
                }
            } else {
                // Other column counts use narrower 1.4% inner gaps beside the second and
                // second-to-last columns, and give column 2 a gap of 2.2% on each side.
                if ((position - 1) / this.spanCount == 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.rootLayout.getLayoutParams());
                    params.setMargins((int)(this.screenWidth * .02), 0, (int)(this.screenWidth * .02), (int)(this.screenHeight * .024));
                    if ((position - 1) % this.spanCount == 0) {
                        params.setMargins((int)(this.screenWidth * .058), 0, 0, (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == 1) {
                        params.setMargins((int)(this.screenWidth * .04), 0, (int)(this.screenWidth * .014), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == this.spanCount - 2) {
                        params.setMargins((int)(this.screenWidth * .014), 0, (int)(this.screenWidth * .04), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == spanCount - 1) {
                        params.setMargins(0, 0, (int)(this.screenWidth * .058), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == 2) {
                        // Earlier tests win. With 5 columns, 5 - 2 = 3, so column 2 reaches this
                        // case. With 3 columns, column 1 also equals count minus two, but it takes
                        // the column-1 margins.
                        params.setMargins((int)(this.screenWidth * .022), 0, (int)(this.screenWidth * .022), (int)(this.screenHeight * .024));
                    }

                    holder.rootLayout.setLayoutParams(params);
                } else if ((position - 1) / this.spanCount == (items.size() - 1) / this.spanCount) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.rootLayout.getLayoutParams());
                    params.setMargins((int)(this.screenWidth * .02), (int)(this.screenHeight * .024), (int)(this.screenWidth * .02), (int)(this.screenHeight * .048));
                    if ((position - 1) % this.spanCount == 0) {
                        params.setMargins((int)(this.screenWidth * .058), (int)(this.screenHeight * .024), 0, (int)(this.screenHeight * .048));
                    } else if ((position - 1) % this.spanCount == 1) {
                        params.setMargins((int)(this.screenWidth * .04), (int)(this.screenHeight * .024), (int)(this.screenWidth * .014), (int)(this.screenHeight * .048));
                    } else if ((position - 1) % this.spanCount == this.spanCount - 2) {
                        params.setMargins((int)(this.screenWidth * .014), (int)(this.screenHeight * .024), (int)(this.screenWidth * .04), (int)(this.screenHeight * .048));
                    } else if ((position - 1) % this.spanCount == spanCount - 1) {
                        params.setMargins(0, (int)(this.screenHeight * .024), (int)(this.screenWidth * .058), (int)(this.screenHeight * .048));
                    } else if ((position - 1) % this.spanCount == 2) {
                        params.setMargins((int)(this.screenWidth * .022), (int)(this.screenHeight * .024), (int)(this.screenWidth * .022), (int)(this.screenHeight * .048));
                    }

                    holder.rootLayout.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.rootLayout.getLayoutParams());
                    params.setMargins((int)(this.screenWidth * .02), (int)(this.screenHeight * .024), (int)(this.screenWidth * .02), (int)(this.screenHeight * .024));
                    if ((position - 1) % this.spanCount == 0) {
                        params.setMargins((int)(this.screenWidth * .058), (int)(this.screenHeight * .024), 0, (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == 1) {
                        params.setMargins((int)(this.screenWidth * .04), (int)(this.screenHeight * .024), (int)(this.screenWidth * .014), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == this.spanCount - 2) {
                        params.setMargins((int)(this.screenWidth * .014), (int)(this.screenHeight * .024), (int)(this.screenWidth * .04), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == spanCount - 1) {
                        params.setMargins(0, (int)(this.screenHeight * .024), (int)(this.screenWidth * .058), (int)(this.screenHeight * .024));
                    } else if ((position - 1) % this.spanCount == 2) {
                        params.setMargins((int)(this.screenWidth * .022), (int)(this.screenHeight * .024), (int)(this.screenWidth * .022), (int)(this.screenHeight * .024));
                    }

                    holder.rootLayout.setLayoutParams(params);
                }
            }

            // Tags the row view with its category, so code holding the view can read the bound
            // item.
            holder.itemView.setTag(item);
        }
    }
}
