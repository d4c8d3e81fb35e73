/*
 * Loads a picture chosen by the launching intent (a "wallpaper/" asset, a file path or a URI) into
 * imageView once it has been laid out. It cuts the displayed part into Setting_Activity.rows ×
 * cols tab-shaped PuzzlePiece views and scatters them in random order over the layout, all sharing
 * one TouchListener. checkGameOver shows confetti and the finished-picture container once no piece
 * reports canMove. A rewarded ad is requested in onCreate, and the Great Job button adds 10 to
 * SNOW_DENSITY in shared preferences: directly when offline, or when the ad's reward is earned.
 * Holding the preview button makes imageView opaque, and releasing it makes it transparent again.
 */
package com.zalbenix.game.jigsawpuzzle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.plattysoft.leonids.ParticleSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class PuzzleActivity1 extends AppCompatActivity implements View.OnTouchListener {
    LinearLayout Image_Cont;
    Button Preview;
    Button greatJobButton;
    SharedPreferences.Editor editor;
    ImageView imageView;
    /**
     * Asset stream that a single setPicFromAsset call opens, measures, rewinds, decodes and
     * closes.
     */
    InputStream is;
    String mCurrentPhotoPath;
    String mCurrentPhotoUri;
    RewardedAd mRewardedAd;
    /**
     * Filled by the runnable posted in onCreate and null until then, so isGameOver needs that
     * runnable to have run first.
     */
    ArrayList<PuzzlePiece> pieces;
    SharedPreferences settings;
    final String TAG = "MainActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 40) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.setContentView(R.layout.activity_puzzle);
        final RelativeLayout layout = this.findViewById(R.id.layout);
        this.imageView = this.findViewById(R.id.imageView);
        Intent intent = this.getIntent();
        final String assetName = intent.getStringExtra("assetName");
        this.mCurrentPhotoPath = intent.getStringExtra("mCurrentPhotoPath");
        this.mCurrentPhotoUri = intent.getStringExtra("mCurrentPhotoUri");
        this.Preview = this.findViewById(R.id.preview);
        this.Preview.setOnTouchListener(this);
        this.Image_Cont = this.findViewById(R.id.Image_Cont);
        // Posted so it runs after the first layout pass, because every step reads sizes that are 0
        // before layout: setPic* read imageView's width and height, splitImage reads its image
        // matrix and position, and the scatter loop reads layout's size.
        this.imageView.post(new Runnable() {
            public void run() {
                // Source priority is asset, then file path, then URI; with none of them, imageView
                // keeps the drawable from the layout, and splitImage casts whatever drawable is
                // present to BitmapDrawable.
                if (assetName != null) {
                    PuzzleActivity1.this.setPicFromAsset(assetName, PuzzleActivity1.this.imageView);
                } else {
                    if (PuzzleActivity1.this.mCurrentPhotoPath != null) {
                        PuzzleActivity1.this.setPicFromPath(PuzzleActivity1.this.mCurrentPhotoPath, PuzzleActivity1.this.imageView);
                    } else if (PuzzleActivity1.this.mCurrentPhotoUri != null) {
                        PuzzleActivity1.this.imageView.setImageURI(Uri.parse(PuzzleActivity1.this.mCurrentPhotoUri));
                    }
                }

                // splitImage works from the drawable just set, so it must follow the loading
                // branch.
                PuzzleActivity1.this.pieces = PuzzleActivity1.this.splitImage();
                // A single listener instance serves every piece.
                TouchListener listener = new TouchListener(PuzzleActivity1.this);
                // Shuffling fixes the order of addView below, and later-added children draw on
                // top, so the overlap order is random too.
                Collections.shuffle(PuzzleActivity1.this.pieces);
                Iterator<PuzzlePiece> iterator = PuzzleActivity1.this.pieces.iterator();

                // scatter the pieces randomly over the layout
                while(iterator.hasNext()) {
                    PuzzlePiece piece = iterator.next();
                    piece.setOnTouchListener(listener);
                    layout.addView(piece);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)piece.getLayoutParams();
                    // nextInt's bound is exclusive, so the piece stays fully inside layout: a
                    // layout 1080 wide and a piece 360 wide give a left margin from 0 to 719.
                    layoutParams.leftMargin = (new Random()).nextInt(layout.getWidth() - piece.pieceWidth);
                    layoutParams.topMargin = (new Random()).nextInt(layout.getHeight() - piece.pieceHeight);
                    piece.setLayoutParams(layoutParams);
                }

            }
        });
        AdRequest adRequest = (new AdRequest.Builder()).build();
        String adUnitId = this.getResources().getString(R.string.add_Reward);
        // The ad is requested once per onCreate; mRewardedAd stays null until it loads and is set
        // back to null if loading fails, which the click handler checks.
        RewardedAd.load(this, adUnitId, adRequest, new RewardedAdLoadCallback() {
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                PuzzleActivity1.this.mRewardedAd = null;
            }

            public void onAdLoaded(RewardedAd rewardedAd) {
                PuzzleActivity1.this.mRewardedAd = rewardedAd;
                PuzzleActivity1.this.mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Closing the ad ends the puzzle screen; any reward was already stored by the
                    // earned-reward listener.
                    public void onAdDismissedFullScreenContent() {
                        PuzzleActivity1.this.finish();
                        PuzzleActivity1.this.mRewardedAd = null;
                    }

                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(PuzzleActivity1.this.TAG, "Ad failed to show.");
                    }

                    public void onAdShowedFullScreenContent() {
                        Log.d(PuzzleActivity1.this.TAG, "Ad was shown.");
                    }
                });
            }
        });
        this.greatJobButton = this.findViewById(R.id.Great_Job);
        this.greatJobButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When offline, the reward is granted without an ad and the activity closes at
                // once.
                if (!PuzzleActivity1.this.isNetworkAvailable()) {
                    // getInt's default of 0 makes the first grant store 10, and each later grant
                    // adds 10 more.
                    int density = PuzzleActivity1.this.settings.getInt("SNOW_DENSITY", 0) + 10;
                    PuzzleActivity1.this.editor.putInt("SNOW_DENSITY", density);
                    // commit writes synchronously, so the new value is saved before finish runs.
                    PuzzleActivity1.this.editor.commit();
                    PuzzleActivity1.this.finish();
                } else {
                    // When online but no ad has loaded, the press only logs and the activity stays
                    // open.
                    if (PuzzleActivity1.this.mRewardedAd != null) {
                        PuzzleActivity1.this.mRewardedAd.show(PuzzleActivity1.this, new OnUserEarnedRewardListener() {
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                int density = PuzzleActivity1.this.settings.getInt("SNOW_DENSITY", 0) + 10;
                                PuzzleActivity1.this.editor.putInt("SNOW_DENSITY", density);
                                PuzzleActivity1.this.editor.commit();
                            }
                        });
                    } else {
                        Log.d(PuzzleActivity1.this.TAG, "The rewarded ad wasn't ready yet.");
                    }
                }
            }
        });
        // The Great Job handler above reads settings and editor, which are assigned only here;
        // clicks arrive after onCreate returns, so both are set by then.
        this.settings = this.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE);
        this.editor = this.settings.edit();
    }

    /**
     * Counts any active network as available, without testing whether it reaches the internet.
     */
    private boolean isNetworkAvailable() {
        return ((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Decodes in two passes over one stream, first reading only the size and then the pixels at a
     * reduced sample size.
     */
    private void setPicFromAsset(String assetName, ImageView imageView) {
        int targetWidth = imageView.getWidth();
        int targetHeight = imageView.getHeight();
        AssetManager assets = this.getAssets();

        try {
            StringBuilder path = new StringBuilder();
            path.append("wallpaper/");
            path.append(assetName);
            this.is = assets.open(path.toString());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(this.is, new Rect(-1, -1, -1, -1), options);

            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            // Takes the integer ratio of photo to view on each axis and keeps the smaller one, so
            // the decoded image stays at least as large as the view on both axes: 2160×3840 into
            // 1080×1920 gives 2. BitmapFactory treats values below 1 as 1.
            int scaleFactor = Math.min(photoWidth / targetWidth, photoHeight / targetHeight);
            // Rewinds the stream so the second decode starts again from the first byte.
            this.is.reset();
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactor;
            options.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeStream(this.is, new Rect(-1, -1, -1, -1), options);
            this.is.close();

            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the pieces row by row, left to right. Outside the first column and row, each piece
     * holds its own rectangle of the cropped picture plus a strip one third of a piece wide on the
     * left and one third high on top, into which its tabs reach.
     */
    private ArrayList<PuzzlePiece> splitImage() {
        int piecesNumber = Setting_Activity.rows * Setting_Activity.cols;
        int rows = Setting_Activity.rows;
        int cols = Setting_Activity.cols;
        ImageView imageView = this.findViewById(R.id.imageView);
        ArrayList<PuzzlePiece> pieces = new ArrayList<>(piecesNumber);
        // Requires a BitmapDrawable, whose bitmap is taken at full resolution before scaling.
        Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        int[] dimensions = this.getBitmapPositionInsideImageView(imageView);
        int offsetY = 0;
        int scaledBitmapLeft = dimensions[0];
        int scaledBitmapTop = dimensions[1];
        int scaledBitmapWidth = dimensions[2];
        int scaledBitmapHeight = dimensions[3];
        // A negative left or top means the scaled bitmap reaches past the view, and removing both
        // margins keeps only the visible part. For example, scaled width 1440 at left -180 leaves
        // 1080. A positive one (a picture fitted with margins) keeps that side whole.
        int croppedImageWidth = scaledBitmapWidth - Math.max(-scaledBitmapLeft, 0) * 2;
        int croppedImageHeight = scaledBitmapHeight - Math.max(-scaledBitmapTop, 0) * 2;
        // Scales the bitmap to its on-screen size and cuts off the parts outside the view, so
        // piece coordinates match screen pixels.
        Bitmap croppedBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, scaledBitmapWidth, scaledBitmapHeight, true),
                Math.max(-scaledBitmapLeft, 0), Math.max(-scaledBitmapTop, 0), croppedImageWidth, croppedImageHeight);
        // Integer division drops leftover pixels at the right and bottom: 1080 wide in 4 columns
        // gives 270, and 1918 high in 4 rows gives 479 with 2 pixels unused.
        int pieceWidth = croppedImageWidth / cols;
        int pieceHeight = croppedImageHeight / rows;
        int row = 0;
        int yCoord = 0;
        while (row < rows) {
            int col = 0;
            int xCoord = 0;
            while (col < cols) {
                // pieces after the first row/column extend into their neighbour to hold the tabs
                int offsetX;
                if (col > 0) {
                    offsetX = pieceWidth / 3;
                } else {
                    offsetX = 0;
                }
                if (row > 0) {
                    offsetY = pieceHeight / 3;
                }
                // With pieceWidth 270, column 1 has offsetX 90, so its bitmap starts at 180 and is
                // 360 wide, overlapping the last 90 pixels of column 0.
                int pieceX = xCoord - offsetX;
                int pieceY = yCoord - offsetY;
                int fullWidth = pieceWidth + offsetX;
                int fullHeight = pieceHeight + offsetY;
                Bitmap pieceBitmap = Bitmap.createBitmap(croppedBitmap, pieceX, pieceY, fullWidth, fullHeight);
                PuzzlePiece piece = new PuzzlePiece(this.getApplicationContext());
                piece.setImageBitmap(pieceBitmap);
                // Target position in the coordinates of imageView's parent, found by adding the
                // view's left and top to the bitmap offset.
                piece.xCoord = pieceX + imageView.getLeft();
                piece.yCoord = pieceY + imageView.getTop();
                piece.pieceWidth = fullWidth;
                piece.pieceHeight = fullHeight;
                // A new blank ARGB bitmap that the outline mask and the masked picture are drawn
                // into.
                Bitmap puzzlePiece = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
                // Tab depth comes from pieceHeight alone and is used on all four sides.
                int bumpSize = pieceHeight / 4;
                Canvas canvas = new Canvas(puzzlePiece);
                Path path = new Path();
                float left = offsetX;
                float top = offsetY;
                // The path runs clockwise from the top-left corner of the piece's own area,
                // leaving out the overlap strips.
                path.moveTo(left, top);
                // top side
                if (row == 0) {
                    path.lineTo(pieceBitmap.getWidth(), top);
                } else {
                    // Top and left get tabs bulging out into the overlap strip, while right and
                    // bottom get matching notches curving inward, so each tab sits in its
                    // neighbour's notch. For example, an own width of 270 with offsetX 90 places
                    // the tab between x 180 and 270, with control points at 135 and 315. Both
                    // controls lie bumpSize above top, so the curve peaks 0.75 × bumpSize above
                    // it.
                    path.lineTo((pieceBitmap.getWidth() - offsetX) / 3 + offsetX, top);
                    float controlX = (pieceBitmap.getWidth() - offsetX) / 6 + offsetX;
                    float controlY = offsetY - bumpSize;
                    path.cubicTo(controlX, controlY, offsetX + (pieceBitmap.getWidth() - offsetX) / 6 * 5, controlY,
                            offsetX + (pieceBitmap.getWidth() - offsetX) / 3 * 2, top);
                    path.lineTo(pieceBitmap.getWidth(), top);
                }

                // right side
                if (col == cols - 1) {
                    path.lineTo(pieceBitmap.getWidth(), pieceBitmap.getHeight());
                } else {
                    // Notch in the middle third of the right edge, with controls bumpSize inside
                    // the edge, so it dips 0.75 × bumpSize inward: the same shape the next
                    // column's left tab draws in its overlap strip.
                    path.lineTo(pieceBitmap.getWidth(), (pieceBitmap.getHeight() - offsetY) / 3 + offsetY);
                    path.cubicTo(pieceBitmap.getWidth() - bumpSize, (pieceBitmap.getHeight() - offsetY) / 6 + offsetY,
                            pieceBitmap.getWidth() - bumpSize, (pieceBitmap.getHeight() - offsetY) / 6 * 5 + offsetY, pieceBitmap.getWidth(),
                            offsetY + (pieceBitmap.getHeight() - offsetY) / 3 * 2);
                    path.lineTo(pieceBitmap.getWidth(), pieceBitmap.getHeight());
                }

                // bottom side
                if (row == rows - 1) {
                    path.lineTo(left, pieceBitmap.getHeight());
                } else {
                    // The bottom edge runs right to left, with a notch 0.75 × bumpSize deep facing
                    // the next row's top tab.
                    path.lineTo((pieceBitmap.getWidth() - offsetX) / 3 * 2 + offsetX, pieceBitmap.getHeight());
                    path.cubicTo((pieceBitmap.getWidth() - offsetX) / 6 * 5 + offsetX, pieceBitmap.getHeight() - bumpSize,
                            (pieceBitmap.getWidth() - offsetX) / 6 + offsetX, pieceBitmap.getHeight() - bumpSize,
                            (pieceBitmap.getWidth() - offsetX) / 3 + offsetX, pieceBitmap.getHeight());
                    path.lineTo(left, pieceBitmap.getHeight());
                }

                // left side
                if (col == 0) {
                    path.close();
                } else {
                    // The left edge runs bottom to top, with a tab bulging left into the overlap
                    // strip; it ends a third of the way down, and close then joins it to the start
                    // point.
                    path.lineTo(left, (pieceBitmap.getHeight() - offsetY) / 3 * 2 + offsetY);
                    float controlX = offsetX - bumpSize;
                    path.cubicTo(controlX, (pieceBitmap.getHeight() - offsetY) / 6 * 5 + offsetY, controlX, (pieceBitmap.getHeight() - offsetY) / 6 + offsetY,
                            left, offsetY + (pieceBitmap.getHeight() - offsetY) / 3);
                    path.close();
                }

                // mask the piece bitmap with the outline, then draw the borders
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(pieceBitmap, 0.0F, 0.0F, paint);
                // A wider stroke drawn first, with a narrower one in another colour over it, gives
                // the edge two tones.
                Paint border = new Paint();
                border.setColor(-2130706433);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(8.0F);
                canvas.drawPath(path, border);
                Paint innerBorder = new Paint();
                innerBorder.setColor(-2147483648);
                innerBorder.setStyle(Paint.Style.STROKE);
                innerBorder.setStrokeWidth(3.0F);
                canvas.drawPath(path, innerBorder);
                // Replaces the unmasked bitmap set earlier; pieceBitmap only served as the source
                // for the mask.
                piece.setImageBitmap(puzzlePiece);
                pieces.add(piece);
                xCoord += pieceWidth;
                col++;
                // offsetY is recomputed for every piece in later rows; clearing it keeps row 0 at
                // 0.
                offsetY = 0;
            }
            row++;
            yCoord += pieceHeight;
            offsetY = 0;
        }
        return pieces;
    }

    // returns left, top, width and height of the displayed bitmap inside the view
    private int[] getBitmapPositionInsideImageView(ImageView imageView) {
        // Left as all zeros when there is no view or no drawable.
        int[] ret = new int[4];
        if (imageView != null && imageView.getDrawable() != null) {
            float[] values = new float[9];
            // Indices 0 and 4 of the 3×3 matrix hold the x and y scale.
            imageView.getImageMatrix().getValues(values);
            float scaleX = values[0];
            float scaleY = values[4];
            Drawable drawable = imageView.getDrawable();
            int origW = drawable.getIntrinsicWidth();
            int origH = drawable.getIntrinsicHeight();
            int actW = Math.round(origW * scaleX);
            int actH = Math.round(origH * scaleY);
            ret[2] = actW;
            ret[3] = actH;
            // Assumes the image is centred in the view: a view 1080 wide with a displayed width of
            // 1440 gives left −180, which splitImage crops away.
            ret[0] = (imageView.getWidth() - actW) / 2;
            ret[1] = (imageView.getHeight() - actH) / 2;
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * Two emitters, each with up to 80 particles lasting 10 s, fire 8 per second from the top
     * corners, one heading left (180°) and one right (0°), pulled down by an acceleration at 90°.
     * The finished-picture container then shows and the preview button hides.
     */
    public void checkGameOver() {
        if (this.isGameOver()) {
            (new ParticleSystem(this, 80, R.drawable.confeti2, 10000L)).setSpeedModuleAndAngleRange(0.0F, 0.1F, 180, 180).setRotationSpeed(144.0F).setAcceleration(7.0E-5F, 90).emit(this.findViewById(R.id.emiter_top_right), 8);
            (new ParticleSystem(this, 80, R.drawable.confeti3, 10000L)).setSpeedModuleAndAngleRange(0.0F, 0.1F, 0, 0).setRotationSpeed(144.0F).setAcceleration(7.0E-5F, 90).emit(this.findViewById(R.id.emiter_top_left), 8);
            this.Image_Cont.setVisibility(View.VISIBLE);
            this.Preview.setVisibility(View.GONE);

        }

    }

    /**
     * True when no piece has canMove set, and true at once for an empty list.
     */
    private boolean isGameOver() {
        Iterator<PuzzlePiece> iterator = this.pieces.iterator();

        while(iterator.hasNext()) {
            if (iterator.next().canMove) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same size-then-decode scheme as setPicFromAsset, reading the file twice, then
     * rotates the result by the photo's EXIF orientation.
     */
    private void setPicFromPath(String mCurrentPhotoPath, ImageView imageView) {
        int targetWidth = imageView.getWidth();
        int targetHeight = imageView.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        int scaleFactor = Math.min(photoWidth / targetWidth, photoHeight / targetHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);

        try {
            // Only the three rotate values are handled; mirrored or undefined orientations leave
            // the bitmap as decoded.
            int orientation = (new ExifInterface(mCurrentPhotoPath)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        bitmap = rotateImage(bitmap, 270.0F);
                    }
                } else {
                    bitmap = rotateImage(bitmap, 90.0F);
                }
            } else {
                bitmap = rotateImage(bitmap, 180.0F);
            }
        } catch (IOException e) {
            // If the EXIF data cannot be read, the unrotated bitmap is still shown.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        imageView.setImageBitmap(bitmap);
    }

    /**
     * Returns a new bitmap; a 90 or 270 rotation swaps width and height, and createBitmap shifts
     * the rotated result back to start at 0,0, with filtering on.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Pressing the preview button shows the full picture and releasing or cancelling the press
     * hides it again.
     * Returning false leaves the event to the button's own handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer-index bits, so multi-touch variants compare as plain actions.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Alpha 0 hides the picture but keeps its layout, so the piece positions taken
                // from it stay valid.
                this.imageView.setAlpha(0.0F);
            }
        } else {
            this.imageView.setAlpha(1.0F);
        }

        return false;
    }
}
