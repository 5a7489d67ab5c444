/*
 * Holds typed references to the views of the main layout, so callers reach them without repeated
 * lookups. inflate builds the view tree from R.layout.main, optionally adds it to a parent, and
 * hands the root to bind. bind looks up each required view by id, fails if any is absent, and
 * passes them all to the private constructor. Every field is final and set once, so each inflated
 * tree needs a binding of its own.
 */
package com.melneno.shizuisolation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Every view field is non-null after construction, because bind rejects any tree in which a lookup
 * came back empty.
 */
public final class MainBinding {
  /**
   * The top view of the inflated tree, returned by getRoot; it is the view passed to bind, not one
   * found by id.
   */
  public final LinearLayout rootView;

  public final LinearLayout mainBackgroundLayout;

  public final LinearLayout linear9;

  public final LinearLayout linear2;

  public final TextView mainTitleText;

  public final LinearLayout linear4;

  public final LinearLayout mainServiceLayout;

  public final ImageView mainServiceImage;

  public final TextView mainServiceText;

  public final LinearLayout linear5;

  public final LinearLayout mainEnableButton;

  public final TextView mainEnableText;

  public final LinearLayout mainDisableButton;

  public final TextView mainDisableText;

  public final LinearLayout mainLine1;

  public final LinearLayout mainDevButton;

  public final LinearLayout mainDevLayout;

  public final ImageView mainDevImage;

  public final LinearLayout linear6;

  public final TextView mainDevText;

  public final TextView devText;

  public final LinearLayout mainVersionButton;

  public final LinearLayout mainVersionLayout;

  public final ImageView mainVersionImage;

  public final LinearLayout linear7;

  public final TextView mainVersionText;

  public final TextView versionText;

  public final LinearLayout linear8;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private MainBinding(LinearLayout rootView, LinearLayout mainBackgroundLayout,
      LinearLayout linear9, LinearLayout linear2,
      TextView mainTitleText, LinearLayout linear4,
      LinearLayout mainServiceLayout, ImageView mainServiceImage,
      TextView mainServiceText, LinearLayout linear5,
      LinearLayout mainEnableButton, TextView mainEnableText,
      LinearLayout mainDisableButton, TextView mainDisableText,
      LinearLayout mainLine1, LinearLayout mainDevButton,
      LinearLayout mainDevLayout, ImageView mainDevImage,
      LinearLayout linear6, TextView mainDevText, TextView devText,
      LinearLayout mainVersionButton, LinearLayout mainVersionLayout,
      ImageView mainVersionImage, LinearLayout linear7,
      TextView mainVersionText, TextView versionText,
      LinearLayout linear8) {
    this.rootView = rootView;
    this.mainBackgroundLayout = mainBackgroundLayout;
    this.linear9 = linear9;
    this.linear2 = linear2;
    this.mainTitleText = mainTitleText;
    this.linear4 = linear4;
    this.mainServiceLayout = mainServiceLayout;
    this.mainServiceImage = mainServiceImage;
    this.mainServiceText = mainServiceText;
    this.linear5 = linear5;
    this.mainEnableButton = mainEnableButton;
    this.mainEnableText = mainEnableText;
    this.mainDisableButton = mainDisableButton;
    this.mainDisableText = mainDisableText;
    this.mainLine1 = mainLine1;
    this.mainDevButton = mainDevButton;
    this.mainDevLayout = mainDevLayout;
    this.mainDevImage = mainDevImage;
    this.linear6 = linear6;
    this.mainDevText = mainDevText;
    this.devText = devText;
    this.mainVersionButton = mainVersionButton;
    this.mainVersionLayout = mainVersionLayout;
    this.mainVersionImage = mainVersionImage;
    this.linear7 = linear7;
    this.mainVersionText = mainVersionText;
    this.versionText = versionText;
    this.linear8 = linear8;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and stays
   * detached.
   */
  public static MainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout parameters, always with attach set to
   * false. Attaching happens here through addView when attachToParent is true. With attachToParent
   * true and parent null, the addView call throws NullPointerException.
   */
  public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainBinding bind(View rootView) {
    // A root that is not a LinearLayout fails here with ClassCastException before any lookup runs.
    LinearLayout root = (LinearLayout) rootView;
    // Lookups search below the root only, so an id set on the root view itself is never found and
    // bind throws. A view whose id matches but whose type differs fails with ClassCastException at
    // its assignment.
    LinearLayout mainBackgroundLayout = findChildViewById(rootView, R.id.mainBackgroundLayout);
    LinearLayout linear9 = findChildViewById(rootView, R.id.linear9);
    LinearLayout linear2 = findChildViewById(rootView, R.id.linear2);
    TextView mainTitleText = findChildViewById(rootView, R.id.mainTitleText);
    LinearLayout linear4 = findChildViewById(rootView, R.id.linear4);
    LinearLayout mainServiceLayout = findChildViewById(rootView, R.id.mainServiceLayout);
    ImageView mainServiceImage = findChildViewById(rootView, R.id.mainServiceImage);
    TextView mainServiceText = findChildViewById(rootView, R.id.mainServiceText);
    LinearLayout linear5 = findChildViewById(rootView, R.id.linear5);
    LinearLayout mainEnableButton = findChildViewById(rootView, R.id.mainEnableButton);
    TextView mainEnableText = findChildViewById(rootView, R.id.mainEnableText);
    LinearLayout mainDisableButton = findChildViewById(rootView, R.id.mainDisableButton);
    TextView mainDisableText = findChildViewById(rootView, R.id.mainDisableText);
    LinearLayout mainLine1 = findChildViewById(rootView, R.id.mainLine1);
    LinearLayout mainDevButton = findChildViewById(rootView, R.id.mainDevButton);
    LinearLayout mainDevLayout = findChildViewById(rootView, R.id.mainDevLayout);
    ImageView mainDevImage = findChildViewById(rootView, R.id.mainDevImage);
    LinearLayout linear6 = findChildViewById(rootView, R.id.linear6);
    TextView mainDevText = findChildViewById(rootView, R.id.mainDevText);
    TextView devText = findChildViewById(rootView, R.id.devText);
    LinearLayout mainVersionButton = findChildViewById(rootView, R.id.mainVersionButton);
    LinearLayout mainVersionLayout = findChildViewById(rootView, R.id.mainVersionLayout);
    ImageView mainVersionImage = findChildViewById(rootView, R.id.mainVersionImage);
    LinearLayout linear7 = findChildViewById(rootView, R.id.linear7);
    TextView mainVersionText = findChildViewById(rootView, R.id.mainVersionText);
    TextView versionText = findChildViewById(rootView, R.id.versionText);
    LinearLayout linear8 = findChildViewById(rootView, R.id.linear8);
    // A single missing id is enough to reject the whole tree, and the message does not say which
    // view was absent.
    if (mainBackgroundLayout == null || linear9 == null || linear2 == null || mainTitleText == null
        || linear4 == null || mainServiceLayout == null || mainServiceImage == null
        || mainServiceText == null || linear5 == null || mainEnableButton == null
        || mainEnableText == null || mainDisableButton == null || mainDisableText == null
        || mainLine1 == null || mainDevButton == null || mainDevLayout == null
        || mainDevImage == null || linear6 == null || mainDevText == null || devText == null
        || mainVersionButton == null || mainVersionLayout == null || mainVersionImage == null
        || linear7 == null || mainVersionText == null || versionText == null || linear8 == null) {
      throw new IllegalStateException("Required views are missing");
    }
    return new MainBinding(root, mainBackgroundLayout, linear9, linear2,
        mainTitleText, linear4, mainServiceLayout, mainServiceImage, mainServiceText, linear5,
        mainEnableButton, mainEnableText, mainDisableButton, mainDisableText, mainLine1,
        mainDevButton, mainDevLayout, mainDevImage, linear6, mainDevText, devText,
        mainVersionButton, mainVersionLayout, mainVersionImage, linear7, mainVersionText,
        versionText, linear8);
  }

  // Searches only the children of the given view, not the view itself.
  private static <T extends View> T findChildViewById(View rootView, int id) {
    if (rootView instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) rootView;
      for (int index = 0; index < group.getChildCount(); index++) {
        View found = group.getChildAt(index).findViewById(id);
        if (found != null) {
          // The cast to T is unchecked, so a type mismatch surfaces only at the caller's assignment.
          return (T) found;
        }
      }
      return null;
    }
    // A view that is not a ViewGroup has no children to search, so the result is null.
    return null;
  }
}
