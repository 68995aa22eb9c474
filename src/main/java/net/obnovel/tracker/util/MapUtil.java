/*
 * Builds map imagery and markers for the tracker screens. The static-map helpers decode an encoded
 * route, build a Google Static Maps URL with start and end markers, and load it into an ImageView
 * with Picasso. The marker helpers inflate a layout and fill it from a LastLocation or UserInfo.
 * They then measure it, lay it out and draw it onto a Bitmap through createDrawableFromView or
 * getMarkerBitmapFromView. Incident markers and Glide-loaded icons attach titles and bitmaps to a
 * GoogleMap or to MarkerOptions. No state is kept between calls.
 */
package net.obnovel.tracker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;
import com.dranetec.library.internal.consumer.models.LastLocation;
import com.dranetec.library.internal.consumer.models.UserInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.component_view.SimpleWindowAdapter;

public class MapUtil {
    /**
     * encodedPath is an encoded polyline. If it decodes to no points, nothing is loaded. A single
     * point serves as both start and end.
     */
    public static void loadStaticMapWithRoute(Context context, ImageView target, String encodedPath) {

        List<LatLng> points = PolyUtil.decode(encodedPath);
        if (points.size() != 0) {
            LatLng startingPoint = points.get(0);
            LatLng endingPoint = points.get(points.size() - 1);

            // Requests a 512x400 image with a white path of weight 4 along encodedPath, and one marker
            // each at the first and last decoded points.
            String url = "https://maps.googleapis.com/maps/api/staticmap?" + "maptype=hybrid&" +
                    "size=512x400&" +
                    "path=" +
                    "weight:4%7C" + // 7C is for |
                    "color:0xffffffff%7C" +
                    "enc:" + encodedPath +
                    "&markers=icon:http://icons.example/pitchBlackTip.png" +
                    "|" +
                    startingPoint.latitude + "," + startingPoint.longitude +

                    "&markers=icon:http://icons.example/place.png" +
                    "|" +
                    endingPoint.latitude + "," + endingPoint.longitude + "&key=" + context.getString(R.string.GoogleMapsKey);


            // The load is asynchronous: the image appears in target once Picasso has fetched it,
            // and no callback here reports a failure.
            Picasso.with(context).load(url).into(target);
        }
    }
    /**
     * Uses the same URL and the same empty-route rule as the overload above, but shows progressBar
     * while the image loads and hides it again in both Picasso callbacks, so the bar does not stay
     * visible after the request finishes. If the route decodes to no points, progressBar is left
     * untouched.
     */
    public static void loadStaticMapWithRoute(Context context, ImageView target, String encodedPath, ProgressBar progressBar) {

        List<LatLng> points = PolyUtil.decode(encodedPath);
        if (points.size() != 0) {
            // The bar is shown before the URL is built, so it is visible for the whole request.
            progressBar.setVisibility(View.VISIBLE);
            LatLng startingPoint = points.get(0);
            LatLng endingPoint = points.get(points.size() - 1);

            String url = "https://maps.googleapis.com/maps/api/staticmap?" + "maptype=hybrid&" +
                    "size=512x400&" +
                    "path=" +
                    "weight:4%7C" + // 7C is for |
                    "color:0xffffffff%7C" +
                    "enc:" + encodedPath +
                    "&markers=icon:http://icons.example/pitchBlackTip.png" +
                    "|" +
                    startingPoint.latitude + "," + startingPoint.longitude +

                    "&markers=icon:http://icons.example/place.png" +
                    "|" +
                    endingPoint.latitude + "," + endingPoint.longitude + "&key=" + context.getString(R.string.GoogleMapsKey);


            Picasso.with(context).load(url).into(target, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);

                }
            });
        }
    }
    /**
     * Adds one marker at latLng, titled according to type: braking and boost incidents use fixed
     * strings, and TopSpeed formats speed. type must be non-null, since a switch on a null String
     * throws NullPointerException; any other value leaves the title empty. speed is unboxed only
     * in the TopSpeed case, so it may be null for the other types.
     */
    public static void showIncidentMarker(Context context, GoogleMap googleMap, LatLng latLng, String type, Double speed) {
        // The icon is built before the null check on googleMap, so the drawable is converted even
        // when no marker is added.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.marker)));
        String title = "";
        switch (type) {
            case "IncidentBraking":
                title = context.getString(R.string.breakingIncident);
                break;
            case "IncidentBoost":
                title = context.getString(R.string.boostIncident);
                break;
            // For example, a speed of 10.0 gives 36.0 to the speedKmHMax format string.
            case "TopSpeed":
                // speed is in m/s, shown in km/h
                title = context.getString(R.string.speedKmHMax, speed * 3.6);
                break;
        }
        // A null map skips both the adapter and the marker without any error.
        if (googleMap != null) {
            // Installs a new adapter on each call, replacing whatever adapter the map had before.
            googleMap.setInfoWindowAdapter(new SimpleWindowAdapter());
            googleMap.addMarker(new MarkerOptions().icon(icon).title(title).position(latLng));
        }
    }

    /**
     * Returns the ic_mappin bitmap scaled to one tenth of each side using integer division, so
     * 640x480 becomes 64x48 and a 95-pixel side becomes 9. The cast assumes the drawable is a
     * BitmapDrawable; any other drawable type throws ClassCastException.
     */
    public static Bitmap getBitmapMarker(Context context) {
        BitmapDrawable bitmapDraw = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_mappin);
        int width = bitmapDraw.getBitmap().getWidth() / 10;
        int height = bitmapDraw.getBitmap().getHeight() / 10;
        Bitmap b = bitmapDraw.getBitmap();
        return Bitmap.createScaledBitmap(b, width, height, false);
    }
    /**
     * Small user marker: the view from setMarkerFromlayoutSmall is drawn within at most 32dp wide
     * and 36dp tall, each converted to pixels and truncated to int.
     */
    public static Bitmap getBitmapUserMarkerPlacline(Context context, UserInfo userInfo) {

        int size = (int) Utils.dpToPx(context,32);
        int sizeEnd = (int) Utils.dpToPx(context,36);
        return createDrawableFromView(setMarkerFromlayoutSmall(context, userInfo),size,sizeEnd);
    }

    /**
     * Large variant, filled from a LastLocation and bounded to at most 64dp wide and 72dp tall.
     */
    public static Bitmap getBitmapUserMarker(Context context, LastLocation lastLocation) {

        int size = (int) Utils.dpToPx(context,64);
        int sizeEnd = (int) Utils.dpToPx(context,72);
        return createDrawableFromView(setMarkerFromlayout(context, lastLocation),size,sizeEnd);
    }
    /**
     * Renders a view that has no parent into a bitmap of its measured size. size bounds the width
     * and sizeEnd bounds the height, both as AT_MOST, so the view may come out smaller than either
     * bound but never larger.
     */
    public static Bitmap createDrawableFromView(View view, int size, int sizeEnd) {
        // A view that was already measured keeps its earlier measurement, and the size bounds are
        // then ignored.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(sizeEnd, View.MeasureSpec.AT_MOST));
        }
        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Layout must come after measure and before draw, so that the view and its children are
        // positioned inside the bitmap's bounds.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Inflates layout_map_custom_icon without a parent and fills it in. The name goes to the
     * letter icon at size 16, in white on black. The place selects a home or work badge, and a
     * non-null bitmap replaces the map icon image. Returns the inner layout_icon FrameLayout,
     * which createDrawableFromView then renders.
     */
    private static FrameLayout setMarkerFromlayout(Context context, LastLocation lastLocation) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_map_custom_icon, null);
        FrameLayout markerImageLayout = view.findViewById(R.id.layout_icon);
        ImageView frontLayout = view.findViewById(R.id.bg_icon);
        ImageView mapIcon = view.findViewById(R.id.img_map_icon);
        ImageView placeImage = view.findViewById(R.id.placeImageView);

        MaterialLetterIcon letterIcon = view.findViewById(R.id.letterIcon);
        letterIcon.setLetter(lastLocation.getName());

        letterIcon.setLetterSize(16);
        letterIcon.setLetterColor(context.getResources().getColor(R.color.white));
        letterIcon.setShapeColor(context.getResources().getColor(R.color.black));
        // The badge shows only when place exactly equals the expectedHome or expectedOffice
        // string; a null place or any other value hides it.
        if (lastLocation.getPlace() != null){
            placeImage.setVisibility(View.VISIBLE);
            if (lastLocation.getPlace().equals(context.getString(R.string.expectedHome))) {
                placeImage.setImageResource(R.drawable.ic_home);
            }else if (lastLocation.getPlace().equals(context.getString(R.string.expectedOffice))){
                placeImage.setImageResource(R.drawable.ic_work);
            } else {
                placeImage.setVisibility(View.GONE);
            }
        }else {
            placeImage.setVisibility(View.GONE);
        }

        // Without a bitmap, the image that the layout already has stays in place.
        if (lastLocation.getBitmap() != null) {
            mapIcon.setImageBitmap(lastLocation.getBitmap());
        }
        return markerImageLayout;
    }
    /**
     * Same as setMarkerFromlayout, but inflates layout_incident_marker from a UserInfo, has no
     * place badge and does not set a letter size.
     */
    private static FrameLayout setMarkerFromlayoutSmall(Context context, UserInfo userInfo) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_incident_marker, null);
        FrameLayout markerImageLayout = view.findViewById(R.id.layout_icon);
        ImageView frontLayout = view.findViewById(R.id.bg_icon);
        ImageView mapIcon = view.findViewById(R.id.img_map_icon);

        MaterialLetterIcon letterIcon = view.findViewById(R.id.letterIcon);
        letterIcon.setLetter(userInfo.getName());
        letterIcon.setLetterColor(context.getResources().getColor(R.color.white));
        letterIcon.setShapeColor(context.getResources().getColor(R.color.black));


        if (userInfo.getBitmap() != null) {
            mapIcon.setImageBitmap(userInfo.getBitmap());
        }
        return markerImageLayout;
    }

    /**
     * Puts bitmap into the view's profilePhoto image and renders the whole view at its natural
     * size. Measuring with UNSPECIFIED imposes no limit, then the view is laid out and drawn onto
     * a new ARGB_8888 bitmap of the measured size. The view's background, if any, is drawn before
     * the view itself.
     */
    public static Bitmap getMarkerBitmapFromView(View view, Bitmap bitmap) {

        ImageView markerImageView = view.findViewById(R.id.profilePhoto);
        markerImageView.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Loads lastLocation's icon with Glide through the application context, builds the marker
     * bitmap from markerView with getMarkerBitmapFromView, and sets that bitmap and the name as
     * title on markerOptions. This happens in the callback, after this method has returned. Only
     * onResourceReady is overridden, so a failed load leaves markerOptions unchanged.
     */
    public static void addCustomMarkerFromURL(final MarkerOptions markerOptions,
                                              final Context context, final LastLocation lastLocation, final View markerView) {
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(lastLocation.getIcon())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(markerView, bitmap)))
                                .title(lastLocation.getName());
                    }
                });
    }


}
