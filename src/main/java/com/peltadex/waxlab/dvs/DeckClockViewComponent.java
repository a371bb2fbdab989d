/*
 * Lays out child views so that each one fills the component's full width and height, while keeping
 * the position stored in its own bounds.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.view.View;
import com.peltadex.view.ViewComponent;

import java.awt.Rectangle;

public class DeckClockViewComponent extends ViewComponent {

  private static final long serialVersionUID = 4486896249524428443L;
  
  @Override
  public void doLayout() {
    super.doLayout();
    int w = getWidth();
    int h = getHeight();
    View[] views = getViews();
    for ( int i=0, n=views.length; i<n; i++ ) {
      View view = views[i];
      Rectangle r = view.getBounds();
      r.width = w;
      r.height = h;
      view.setBounds(r);
    }
  }
}
