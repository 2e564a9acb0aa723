/*
 * Lets a merchant turn a merchant id, a counter id and an amount into a QR code image shown on
 * screen. The submit button checks that all three fields are filled, encodes them as
 * comma-separated text sized to the display, and then slides the form out and the image in. While
 * the image is up, the action-bar up button is re-pointed to slide the form back. Only after that
 * does the up button close the activity.
 */
package com.welnozo.dash.android.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jwetherell.quick_response_code.qrcode.QRCodeEncoder;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.utils.DecimalDigitsInputFilter;
import com.welnozo.dash.android.utils.UIOperationUtils;

/**
 * This activity helps a merchant generate qr code that is to be used for pay for business.
 */
public class QrCodeGenerationActivity extends BaseActivity {
    private CustomFontEditText mAmount;
    private CustomFontEditText mMerchantId;
    private CustomFontEditText mCounterId;
    private CustomFontEditText mPhoneNumber;
    private ImageView qr_image;
    private LinearLayout mFormLayout;
    private CustomFontButton generateQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_generator_fragment);
        setActionBarTitle("Generate QR Code");

        mAmount = (CustomFontEditText) findViewById(R.id.QrGeneration_amount);
        mAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 999)});
        mCounterId = (CustomFontEditText) findViewById(R.id.QrGeneration_counterID);
        mMerchantId = (CustomFontEditText) findViewById(R.id.QrGeneration_merchentID);
        qr_image = (ImageView) findViewById(R.id.qr_image);
        generateQR = (CustomFontButton) findViewById(R.id.QrGeneration_submit);
        generateQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. Any non-empty text, including spaces, reaches
                // the encoder.
                if (mAmount.getText().toString().length() == 0
                        || mCounterId.getText().toString().length() == 0
                        || mMerchantId.getText().toString().length() == 0) {
                    // show a dialog telling the user to fill in all the fields.
                    UIOperationUtils.showDialog(QrCodeGenerationActivity.this, "Fill all fields", "Error");
                } else {
                    // Hides the keyboard first so it does not cover the image that replaces the
                    // form.
                    UIOperationUtils.hideSoftKeyboard(QrCodeGenerationActivity.this);
                    try {

                        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display display = manager.getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();
                        int smallerDimension = width < height ? width : height;
                        // The code is a square of 7/8 of the shorter screen side. For example,
                        // 1080 x 1920 gives 1080 * 7 / 8 = 945 pixels, with integer division
                        // rounding down.
                        smallerDimension = smallerDimension * 7 / 8;

                        // The payload is merchant id, counter id and amount joined by commas, e.g.
                        // "M100,C7,12.50". A comma typed into a field would add an extra
                        // separator.
                        StringBuilder input = new StringBuilder(mMerchantId.getText().toString())
                                .append(",").append(mCounterId.getText().toString()).append(",").append(mAmount.getText().toString());


                        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(input.toString(), null,
                                "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
                        // Encoding runs before any view change below, which is why a thrown
                        // exception leaves the screen as it was.
                        Bitmap bm = qrCodeEncoder.encodeAsBitmap();


                        qr_image = (ImageView) findViewById(R.id.qr_image);
                        // The form layout is first looked up here, so the back-to-form listener
                        // below only exists once a code has been generated.
                        mFormLayout = (LinearLayout) findViewById(R.id.QrGeneration_inputForm);
                        qr_image.setImageBitmap(bm);

                        final Animation leftInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
                        final Animation leftOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);

                        qr_image.setVisibility(View.VISIBLE);
                        // Reverses the swap by sliding the form back and hiding the image. It then
                        // sets the up button to finish, so a second press leaves the screen.
                        final View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Animation rightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
                                final Animation rightOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
                                qr_image.startAnimation(rightOutAnimation);
                                mFormLayout.startAnimation(rightInAnimation);
                                mFormLayout.setVisibility(View.VISIBLE);
                                qr_image.setVisibility(View.INVISIBLE);

                                setActionBarHomeUpListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            }
                        };
                        // Until the form is restored, the up button returns to it instead of
                        // closing the activity.
                        setActionBarHomeUpListener(listener);
                        qr_image.startAnimation(leftInAnimation);
                        mFormLayout.startAnimation(leftOutAnimation);
                        // INVISIBLE rather than GONE keeps the form's space in the layout while
                        // the image is displayed.
                        mFormLayout.setVisibility(View.INVISIBLE);


                    } catch (WriterException e) {
                        // Encoding failed; the form stays shown
                    } catch (IllegalArgumentException e) {
                        // Invalid input for encoding; the form stays shown

                    }

                }
            }
        });

    }
}
