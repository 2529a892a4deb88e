/*
 * Builds the Paint objects for navigation overlays: an outline circle, a shadowed route line, and
 * text paints in fill and outline variants at three sizes, with colors read from app color
 * resources. Every paint is anti-aliased and dithered, with round joins and caps. The fields are
 * mutable objects shared with whatever draws with them. setLineAlpha changes the line and
 * line-text paints in place for every later draw, while the circle and tee paints keep the alpha
 * of their resource colors.
 */
package co.draleria.apps.voya.View.Navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import co.draleria.apps.voya.R;

public class NavigationPaintPreset {

    /**
     * Stroke widths in pixels, as Paint takes them: a thin outline for the circle and a thick
     * route line.
     */
    final float strokeWidthCircle = 2.5f,
            strokeWidthLine = 8.0f;

    /**
     * Text sizes in pixels. textSizeCircle is used by textCircle and every circleTee paint,
     * textSizeLine by the two large line-text paints, and textSizeLineSmall by the four small
     * ones.
     */
    final float textSizeCircle = 40f,
            textSizeLine = 100f,
            textSizeLineSmall = 46f;

    /**
     * Public fill-and-stroke paints at the circle text size, one per tee color; setLineAlpha
     * leaves them untouched.
     */
    public Paint circleTeeBlack, circleTeeBlue, circleTeeYellow, circleTeeRed, circleTeeWhite;

    /**
     * Package-visible paints. Each text style with both a Fill and a Stroke variant uses the same
     * text size in both, so the two renderings of a glyph line up when drawn at one point. The
     * stroke variants are white and carry a drop shadow.
     */
    Paint circle, line, textCircle, textLineLargeFill, textLineLargeStroke,
            textLineSmallFillBlack, textLineSmallFillRed, textLineSmallFillBlue, textLineSmallStroke;

    public NavigationPaintPreset(Context context) {
        int transparentWhite50 = context.getColor(R.color.transparent_white_50);
        int yellowOrange = context.getColor(R.color.fulvous);
        int transparentWhite80 = context.getColor(R.color.transparent_white_80);
        int red = context.getColor(R.color.vermillion);
        int colorWhite = context.getColor(R.color.white);
        int colorBlue = context.getColor(R.color.blue_cola);

        /**
         * 지도 정보 설정
         */
        circle = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // The circle is stroke-only in the transparent_white_50 color, so only its outline is
        // drawn.
        circle.setStrokeJoin(Paint.Join.ROUND);
        circle.setStrokeCap(Paint.Cap.ROUND);
        circle.setColor(transparentWhite50);
        circle.setStyle(Paint.Style.STROKE);
        circle.setStrokeWidth(strokeWidthCircle);

        line = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setColor(yellowOrange);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(strokeWidthLine);
        // Shadow radius 20 with no offset gives a dark halo all around the line; setLineAlpha
        // later rebuilds it with a matching alpha.
        line.setShadowLayer(20, 0, 0, Color.BLACK);

        textCircle = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textCircle.setStrokeJoin(Paint.Join.ROUND);
        textCircle.setStrokeCap(Paint.Cap.ROUND);
        textCircle.setColor(transparentWhite80);
        // FILL_AND_STROKE with a 1px stroke makes the glyphs slightly heavier than a plain fill
        // would.
        textCircle.setStyle(Paint.Style.FILL_AND_STROKE);
        textCircle.setTextSize(textSizeCircle);
        textCircle.setStrokeWidth(1.f);

        textLineLargeFill = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textLineLargeFill.setStrokeJoin(Paint.Join.ROUND);
        textLineLargeFill.setStrokeCap(Paint.Cap.ROUND);
        textLineLargeFill.setColor(red);
        textLineLargeFill.setStyle(Paint.Style.FILL);
        textLineLargeFill.setTextSize(textSizeLine);

        textLineLargeStroke = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textLineLargeStroke.setStrokeJoin(Paint.Join.ROUND);
        textLineLargeStroke.setStrokeCap(Paint.Cap.ROUND);
        textLineLargeStroke.setColor(colorWhite);
        textLineLargeStroke.setStyle(Paint.Style.STROKE);
        textLineLargeStroke.setTextSize(textSizeLine);
        textLineLargeStroke.setStrokeWidth(7.f);
        // The shadow is offset 5px downward, under the white outline of the large text.
        textLineLargeStroke.setShadowLayer(15, 0, 5, Color.BLACK);

        textLineSmallFillBlack = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textLineSmallFillBlack.setStrokeJoin(Paint.Join.ROUND);
        textLineSmallFillBlack.setStrokeCap(Paint.Cap.ROUND);
        textLineSmallFillBlack.setColor(context.getColor(R.color.black));
        textLineSmallFillBlack.setStyle(Paint.Style.FILL);
        textLineSmallFillBlack.setTextSize(textSizeLineSmall);

        textLineSmallFillRed = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textLineSmallFillRed.setStrokeJoin(Paint.Join.ROUND);
        textLineSmallFillRed.setStrokeCap(Paint.Cap.ROUND);
        textLineSmallFillRed.setColor(red);
        textLineSmallFillRed.setStyle(Paint.Style.FILL);
        textLineSmallFillRed.setTextSize(textSizeLineSmall);

        textLineSmallFillBlue = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textLineSmallFillBlue.setStrokeJoin(Paint.Join.ROUND);
        textLineSmallFillBlue.setStrokeCap(Paint.Cap.ROUND);
        textLineSmallFillBlue.setColor(colorBlue);
        textLineSmallFillBlue.setStyle(Paint.Style.FILL);
        textLineSmallFillBlue.setTextSize(textSizeLineSmall);

        textLineSmallStroke = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textLineSmallStroke.setStrokeJoin(Paint.Join.ROUND);
        textLineSmallStroke.setStrokeCap(Paint.Cap.ROUND);
        textLineSmallStroke.setColor(colorWhite);
        textLineSmallStroke.setStyle(Paint.Style.STROKE);
        textLineSmallStroke.setTextSize(textSizeLineSmall);
        textLineSmallStroke.setStrokeWidth(5.f);
        textLineSmallStroke.setShadowLayer(15, 0, 5, Color.BLACK);

        // The tee paints share textCircle's style, stroke and size and differ only in color.
        circleTeeBlack = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circleTeeBlack.setStrokeJoin(Paint.Join.ROUND);
        circleTeeBlack.setStrokeCap(Paint.Cap.ROUND);
        circleTeeBlack.setColor(context.getColor(R.color.black));
        circleTeeBlack.setStyle(Paint.Style.FILL_AND_STROKE);
        circleTeeBlack.setTextSize(textSizeCircle);
        circleTeeBlack.setStrokeWidth(1.f);

        circleTeeBlue = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circleTeeBlue.setStrokeJoin(Paint.Join.ROUND);
        circleTeeBlue.setStrokeCap(Paint.Cap.ROUND);
        circleTeeBlue.setColor(context.getColor(R.color.blue_cola));
        circleTeeBlue.setStyle(Paint.Style.FILL_AND_STROKE);
        circleTeeBlue.setTextSize(textSizeCircle);
        circleTeeBlue.setStrokeWidth(1.f);

        circleTeeWhite = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circleTeeWhite.setStrokeJoin(Paint.Join.ROUND);
        circleTeeWhite.setStrokeCap(Paint.Cap.ROUND);
        circleTeeWhite.setColor(context.getColor(R.color.white));
        circleTeeWhite.setStyle(Paint.Style.FILL_AND_STROKE);
        circleTeeWhite.setTextSize(textSizeCircle);
        circleTeeWhite.setStrokeWidth(1.f);

        circleTeeYellow = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circleTeeYellow.setStrokeJoin(Paint.Join.ROUND);
        circleTeeYellow.setStrokeCap(Paint.Cap.ROUND);
        circleTeeYellow.setColor(context.getColor(R.color.yellow));
        circleTeeYellow.setStyle(Paint.Style.FILL_AND_STROKE);
        circleTeeYellow.setTextSize(textSizeCircle);
        circleTeeYellow.setStrokeWidth(1.f);

        circleTeeRed = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circleTeeRed.setStrokeJoin(Paint.Join.ROUND);
        circleTeeRed.setStrokeCap(Paint.Cap.ROUND);
        circleTeeRed.setColor(context.getColor(R.color.vermillion));
        circleTeeRed.setStyle(Paint.Style.FILL_AND_STROKE);
        circleTeeRed.setTextSize(textSizeCircle);
        circleTeeRed.setStrokeWidth(1.f);
    }

    /**
     * Fades the route line and all seven line paints to one alpha, from 0 (invisible) to 255
     * (opaque). It also rebuilds the three shadows so they fade with the paints instead of staying
     * opaque black.
     */
    public void setLineAlpha(int alpha) {
        // Moves alpha into the top byte of an ARGB int; for example 128 becomes 0x80000000. Bits
        // above 255 are shifted out, so 256 gives 0, which is a fully transparent shadow.
        int shadowAlpha = alpha << 24;

        line.setAlpha(alpha);
        textLineLargeFill.setAlpha(alpha);
        textLineLargeStroke.setAlpha(alpha);
        textLineSmallFillBlack.setAlpha(alpha);
        textLineSmallFillRed.setAlpha(alpha);
        textLineSmallFillBlue.setAlpha(alpha);
        textLineSmallStroke.setAlpha(alpha);

        // The mask keeps only the alpha byte, so the shadow is black at the given alpha. Radius
        // and offsets repeat the constructor's values, so only the opacity changes.
        line.setShadowLayer(20, 0, 0, 0xFF000000 & shadowAlpha);
        textLineLargeStroke.setShadowLayer(15, 0, 5, 0xFF000000 & shadowAlpha);
        textLineSmallStroke.setShadowLayer(15, 0, 5, 0xFF000000 & shadowAlpha);
    }
}
