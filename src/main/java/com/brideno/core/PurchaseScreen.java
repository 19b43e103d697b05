/*
 * Builds its layout in code when its view is created: a heading, optional email and name fields,
 * one purchase button per option, and an optional sign-in button. The options are the product
 * whose id equals the video id, then its rental options, then any bundles not already listed. Each
 * button starts a billing purchase with the lower-cased sku. onCreateView reads video, videoId and
 * the colour fields directly, so they need setting before the view is created.
 */
package com.brideno.core;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase options of one video (the video itself, its rentals and the bundles holding it),
 * a button each. Where an account is required, a purchase needs the email and name filled.
 */
public class PurchaseScreen extends Fragment {

    /**
     * Static, so entered details outlive this screen and prefill the fields the next time it
     * opens.
     */
    public static String vhxEmailAddress = "";
    public static String vhxUserName = "";

    /**
     * Colour ints, applied exactly as set.
     */
    public int buttonHEX, buttonFontHEX, backgroundHEX, textHEX;
    public Video video;

    private String videoId;
    private EditText emailField, nameField;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout purchaseLayout = new LinearLayout(getActivity());
        purchaseLayout.setOrientation(LinearLayout.VERTICAL);
        purchaseLayout.setBackgroundColor(backgroundHEX);
        // Being clickable, the layout takes taps itself instead of letting them reach the content
        // behind it.
        purchaseLayout.setClickable(true);
        int padding = (int) (16 * LVATabUtilities.getScreenDensity());
        // Extra bottom padding equal to the tab bar's height keeps the last button clear of the
        // bar drawn over the bottom of the screen.
        purchaseLayout.setPadding(padding, padding, padding, padding + LVATabUtilities.getTabBarHeight());

        TextView heading = new TextView(getActivity());
        heading.setText("Purchase options for " + video.getTitle());
        heading.setTextColor(textHEX);
        purchaseLayout.addView(heading);

        if (Utilities.accountCreationOrSignInRequiredBeforeMakingAPurchase()) {
            emailField = addField(purchaseLayout, "Email", vhxEmailAddress);
            emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            nameField = addField(purchaseLayout, "Name", vhxUserName);
        }

        List<String> purchaseOptions = new ArrayList<>();
        // getProduct ignores case, so a product whose id differs from the video id only in case is
        // still found.
        if (LVATabUtilities.getProduct(videoId) != null) {
            purchaseOptions.add(LVATabUtilities.getProduct(videoId).getProductId());
        }
        purchaseOptions.addAll(Utilities.rentalOptionsForProductID(videoId));
        for (String bundleId : Utilities.videoBundleOptions(videoId)) {
            // Bundles already in the list are skipped, so each bundle gets only one button.
            if (!purchaseOptions.contains(bundleId)) {
                purchaseOptions.add(bundleId);
            }
        }
        for (final String sku : purchaseOptions) {
            Product product = LVATabUtilities.getProduct(sku);
            // Picks the label in order: the video's own product, then a rental, then a
            // subscription, then a bundle. For example, rentalDays "3" gives "Rent for 3 days - "
            // followed by the price.
            String label = sku.equalsIgnoreCase(videoId) ? "Buy this video"
                    : product.getRentalDays() != null ? "Rent for " + product.getRentalDays() + " days"
                    : product.isSubscription() ? "Subscribe" : "Buy bundle " + sku;
            addButton(purchaseLayout, label + " - " + product.getPrice(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a required field left empty, the click only shows the message.
                    if (accountDetailsMissing()) {
                        return;
                    }
                    // The sku is lower-cased here, the same form used for the rental expiry keys.
                    LVATabUtilities.iabHelper.launchPurchaseFlow(LVATabUtilities.mainActivity, sku.toLowerCase(), 10001,
                            Utilities.purchaseFinishedListener, "");
                }
            });
        }

        if (Utilities.appOffersSignInToUnlockContent()) {
            addButton(purchaseLayout, "Sign in", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank email only shows a message. Otherwise the trimmed email goes to
                    // saveVHXLoginToDB.
                    if (emailField.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Please enter your email address.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LVATabUtilities.saveVHXLoginToDB(emailField.getText().toString().trim());
                }
            });
        }
        return purchaseLayout;
    }

    /**
     * Where an account is required, an empty email or name shows a message; otherwise both are kept
     * for the VHX customer of the purchase.
     */
    private boolean accountDetailsMissing() {
        // No fields means no account is required, so nothing counts as missing.
        if (emailField == null) {
            return false;
        }
        String email = emailField.getText().toString().trim();
        String name = nameField.getText().toString().trim();
        if (email.isEmpty() || name.isEmpty()) {
            Toast.makeText(getActivity(), "Please enter your email address and name.", Toast.LENGTH_SHORT).show();
            return true;
        }
        // The details are kept only when both fields are filled.
        vhxEmailAddress = email;
        vhxUserName = name;
        return false;
    }

    private EditText addField(LinearLayout layout, String hint, String text) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        field.setText(text);
        // Single line, so the field cannot hold a line break.
        field.setSingleLine();
        field.setTextColor(textHEX);
        layout.addView(field);
        return field;
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setBackgroundColor(buttonHEX);
        button.setTextColor(buttonFontHEX);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
