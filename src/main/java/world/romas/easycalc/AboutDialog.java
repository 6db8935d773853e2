/*
 * Shows a two-tab dialog, "what's new" and "about", whose texts are markdown files read from the
 * app assets and rendered with Markwon. The dialog is sized from the screen and shares one HTML
 * renderer that center-aligns <center> elements in both tabs. Links in the about tab either scroll
 * that tab to the matching text or open in an external app. The first tab shown comes from the
 * constructor's Tab value, and the close button notifies an optional listener before dismissing.
 */
package world.romas.easycalc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import ru.noties.markwon.Markwon;
import ru.noties.markwon.SpannableConfiguration;
import ru.noties.markwon.html.api.HtmlTag;
import ru.noties.markwon.renderer.html2.MarkwonHtmlRenderer;
import ru.noties.markwon.renderer.html2.tag.SimpleTagHandler;

public class AboutDialog extends Dialog implements View.OnClickListener {

  /**
   * Called only from the close button, before dismissal; closing by back or an outside touch (the
   * dialog is cancelable) does not call it.
   */
  interface CloseAboutDialogListener {
    void onClose();
  }

  /**
   * Declaration order must match the order tabs are added in onCreate, since the ordinal picks the
   * current tab: WHATS_NEW is 0, ABOUT is 1.
   */
  enum Tab {
    WHATS_NEW,
    ABOUT
  }

  private static final String TAG = "AboutDialog";

  private Tab tab;
  private CloseAboutDialogListener listener;

  public AboutDialog(@NonNull Activity activity, Tab tab_) {
    super(activity);

    tab = tab_;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(true);
    setContentView(R.layout.about_dialog);

    // Pixel size is a fraction of the screen, e.g. 1080x1920 gives 972x1536; App reports 0 for
    // both if App.onCreate has not run.
    getWindow().setLayout(
            (int) (App.getScreenWidth() * 0.9),
            (int) (App.getScreenHeight() * 0.8)
    );

    TabHost tabHost = findViewById(R.id.about_tab_host);
    tabHost.setup();

    TabHost.TabSpec spec = tabHost.newTabSpec("tag1");
    spec.setContent(R.id.whats_new_tab);
    spec.setIndicator(getContext().getResources().getString(R.string.whats_new));
    tabHost.addTab(spec);

    spec = tabHost.newTabSpec("tag2");
    spec.setContent(R.id.about_tab);
    spec.setIndicator(getContext().getResources().getString(R.string.about));
    tabHost.addTab(spec);

    // Keeps the default tag handlers and adds CenterTagHandler for <center>; both tabs use this
    // renderer.
    MarkwonHtmlRenderer htmlRenderer = MarkwonHtmlRenderer.builderWithDefaults()
            .handler("center", new CenterTagHandler())
            .build();

    TextView whatsNewView = findViewById(R.id.whats_new_view);

    final String whatsNewFile = getStringFromAssets(App.getAppResources().getString(R.string.whats_new_file));

    whatsNewView.setText(Markwon.markdown(
            SpannableConfiguration
                    .builder(getContext())
                    .htmlRenderer(htmlRenderer)
                    .build(), whatsNewFile));

    whatsNewView.setMovementMethod(new ScrollingMovementMethod());

    final TextView aboutView = findViewById(R.id.about_view);
    final ScrollView aboutScroll = findViewById(R.id.about_tab);

    final String aboutFile = getStringFromAssets(App.getAppResources().getString(R.string.about_file));

    // Plain text of the rendered markdown, searched by the link resolver to find where an anchor's
    // target text sits.
    final String renderedText = Markwon.markdown(getContext(), aboutFile).toString();

    aboutView.setText(Markwon.markdown(
            SpannableConfiguration
                    .builder(getContext())
                    .linkResolver((v, link) -> {
                      Log.d(TAG, renderedText);
                      // in-page anchors scroll to the matching text, other links open externally
                      if (link.charAt(0) == '#') {
                        // E.g. link "#usage" becomes "usage" (every '#' is removed); its first
                        // occurrence gives a character offset, the layout turns that into a line
                        // and the line's top pixel, and the ScrollView scrolls there.
                        int pos = renderedText.indexOf(link.replace("#", ""));
                        int line = aboutView.getLayout().getLineForOffset(pos);
                        int top = aboutView.getLayout().getLineTop(line);
                        aboutScroll.scrollTo(0, top);
                      } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        getContext().startActivity(i);
                      }
                    })
                    .htmlRenderer(htmlRenderer)
                    .build(), aboutFile));

    aboutView.setMovementMethod(LinkMovementMethod.getInstance());

    tabHost.setCurrentTab(tab.ordinal());
  }

  /**
   * Reads the asset as UTF-8 line by line, adding the platform line separator after every line
   * including the last. On IOException it logs the message and stack trace and returns what was
   * read so far, which is empty if opening failed.
   */
  @NonNull
  private String getStringFromAssets(String fileName) {
    StringBuilder stringBuilder = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(App.getAppResources().getAssets().open(fileName), StandardCharsets.UTF_8))) {
      String mLine;
      while ((mLine = reader.readLine()) != null) {
        stringBuilder.append(mLine).append(System.lineSeparator());
      }
    } catch (IOException e) {
      Log.d(TAG, e.getMessage());
      for (StackTraceElement el : e.getStackTrace()) {
        Log.d(TAG, el.toString());
      }
    }
    return stringBuilder.toString();
  }

  /**
   * The close button's listener is set once the content view is in the window.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    findViewById(R.id.about_close_button).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.about_close_button) {
      if (listener != null)
        listener.onClose();
      dismiss();
    }
  }

  public void setOnCloseAboutDialogListener(CloseAboutDialogListener listener_){
    listener = listener_;
  }

  /**
   * Gives each <center> element a span that center-aligns its paragraph.
   */
  public class CenterTagHandler extends SimpleTagHandler {
    @Nullable
    @Override
    public Object getSpans(@NonNull SpannableConfiguration spannableConfiguration, @NonNull HtmlTag htmlTag) {
      return (AlignmentSpan) () -> Layout.Alignment.ALIGN_CENTER;
    }
  }
}
