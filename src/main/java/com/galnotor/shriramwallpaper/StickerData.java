/*
 * Holds the mutable state of one sticker: its bitmap, position, size, scale, direction, selection,
 * turning flag, speed values and last update time. All of it is read and written through plain
 * getters and setters.
 */
package com.galnotor.shriramwallpaper;

import android.graphics.Bitmap;

public class StickerData {
    private Bitmap bitmap;

    /**
     * Starts at 1.0 so a new sticker is unscaled; the other fields start at Java defaults, 0 or
     * false, until set.
     */
    private float scale = 1.0f;
    private float x;

    private float y;

    private float width;

    private float height;

    private boolean movingRight;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getScale() {
        return scale;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isMovingRight() {
        return movingRight;
    }

    private boolean selected;
    /**
     * The value given to setLastUpdateTime, in milliseconds as that parameter's name states.
     */
    private long timestamp;

    public void setSelected(boolean b) {
        selected = b;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setScale(float s) {
        scale = s;
    }

    public void setMovingRight(boolean b) {
        movingRight = b;
    }

 public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

   public void setHeight(float height) {
        this.height = height;
    }

    public void setLastUpdateTime(long millis) {
        this.timestamp = millis;
    }

    public long getLastUpdateTime() {
        return timestamp;
    }

    private boolean turning;
    private float speedFactor;
    private float speed;

    public boolean isTurning() {
        return turning;
    }

    public void setTurning(boolean b) {
        turning = b;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public void setSpeedFactor(float factor) {
        speedFactor = factor;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Sets position, size, bitmap and direction. Scale stays 1.0, selected and turning stay false,
     * and both speed values stay 0 until their setters run.
     */
    public StickerData( float xPos, float yPos, int stickerIndex, float width, float height, Bitmap bitmap, boolean movingRight) {
        this.x = xPos;
        this.y = yPos;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.movingRight = movingRight;
    }
}
