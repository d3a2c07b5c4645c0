/*
 * Turns a flat array of drawable ids into rows of three stickers for a list or grid. getCount
 * reports the number of rows, rounding up, and getView fills a row's three slots with the stickers
 * at position*3, position*3+1 and position*3+2, hiding the second and third slots when the array
 * runs out. Subclasses implement onStickerClick, which receives the flat sticker index rather than
 * the row position. Each sticker is requested as a square one third of the screen width, using
 * display metrics read once in the constructor.
 */
package com.galnotor.shriramwallpaper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.galnotor.shriramwallpaper.views.PagerImageView;

public abstract class StickerGridAdapter extends ArrayAdapter
{
    private Context context;
    /**
     * Read in groups of three per row; it must not be null, because getCount dereferences it
     * directly.
     */
    private int[] stickerIds;

    /**
     * Set only in the constructor, so a later change in screen size does not change the sticker
     * size.
     */
    private int screenWidth;
    private int screenHeight;

    public StickerGridAdapter(Context context, int resource,
                              int[] stickerIds)
    {
        super(context, resource);
        this.context = context;
        this.stickerIds = stickerIds;

        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

    }

    @Override
    public int getCount()
    {
        // Rounds up so a partial last row still counts: 7 stickers gives 7/3f = 2.33, so 3 rows,
        // and the last row shows one sticker; an empty array gives 0 rows.
        return (int) Math.ceil(stickerIds.length / 3f);
    }

    public abstract void onStickerClick(int position);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridView = convertView;
        if (gridView == null)
            gridView = LayoutInflater.from(getContext()).inflate(R.layout.inflated_layout_for_stickers_dialog, null);
        // each row shows up to three stickers
        RelativeLayout inflated = gridView.findViewById(R.id.stickersDialogImageOne);
        PagerImageView pagerImageView = gridView.findViewById(R.id.dialogPagerImageViewOne);
        // Each bind sets a new listener capturing this row's position, which replaces any listener
        // left on a recycled row.
        pagerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStickerClick(position * 3);
            }
        });
        // The first slot needs no bounds check: a row below ceil(n/3) always has position*3 < n,
        // e.g. n = 7 and row 2 gives index 6.
        pagerImageView.loadSticker(stickerIds[position * 3], screenWidth / 3, screenWidth / 3);

        inflated = gridView.findViewById(R.id.stickersDialogImageTwo);

        // Visibility is set in both branches because a recycled row may arrive with this slot
        // hidden; with 7 stickers, row 2 tests index 7, which is not below 7, so the slot is
        // hidden.
        if ((position * 3 + 1) < stickerIds.length)
        {
            inflated.setVisibility(View.VISIBLE);
            pagerImageView = gridView.findViewById(R.id.dialogPagerImageViewTwo);
            pagerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStickerClick(position * 3 + 1);
                }
            });
            pagerImageView.loadSticker(stickerIds[position * 3 + 1], screenWidth / 3, screenWidth / 3);
        }
        else
        {
            // GONE rather than INVISIBLE, so the empty slot takes no space in the row.
            inflated.setVisibility(View.GONE);
        }

        inflated = gridView.findViewById(R.id.stickersDialogImageThree);


        if ((position * 3 + 2) < stickerIds.length)
        {
            inflated.setVisibility(View.VISIBLE);
            pagerImageView = gridView.findViewById(R.id.dialogPagerImageViewThree);
            pagerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStickerClick(position * 3 + 2);
                }
            });
            pagerImageView.loadSticker(stickerIds[position * 3 + 2], screenWidth / 3, screenWidth / 3);
        }
        else
        {
            inflated.setVisibility(View.GONE);
        }
        return gridView;
    }
}
