/*
 * Connects AddEstelamSalesActivity's view fields to the views with matching ids, and sends clicks
 * on four of them (the two date buttons, the next button and the fab) to the activity's
 * onViewClicked. The constructor fills every field at once and fails if a required id is missing
 * or has the wrong type. unbind later clears all fields and detaches the click listeners. The two
 * must be called in that order, and a binding can be unbound only once.
 */
package com.obladex.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obladex.App.SearchableSpinner;
import com.obladex.R;

public class AddEstelamSalesActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AddEstelamSalesActivity target;

  /**
   * These views are kept only so that unbind can remove the listeners attached in the constructor.
   */
  private View tarikhshoroghabliClick;
  private View tarikhshorojadidClick;
  private View nextbtnClick;
  private View fabClick;

  /**
   * Searches the window's decor view, so the activity's content view must already be set when this
   * runs.
   */
  public AddEstelamSalesActivity_ViewBinding(AddEstelamSalesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddEstelamSalesActivity_ViewBinding(final AddEstelamSalesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error message.
    target.textHome = Utils.findRequiredViewAsType(source, R.id.text_home, "field 'textHome'", TextView.class);
    target.carUsage = Utils.findRequiredViewAsType(source, R.id.car_usage, "field 'carUsage'", SearchableSpinner.class);
    target.carBrand = Utils.findRequiredViewAsType(source, R.id.car_brand, "field 'carBrand'", SearchableSpinner.class);
    target.carModel = Utils.findRequiredViewAsType(source, R.id.car_model, "field 'carModel'", SearchableSpinner.class);
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", SearchableSpinner.class);
    target.carPolicy = Utils.findRequiredViewAsType(source, R.id.car_policy, "field 'carPolicy'", SearchableSpinner.class);
    target.carPrebime = Utils.findRequiredViewAsType(source, R.id.car_prebime, "field 'carPrebime'", SearchableSpinner.class);
    view = Utils.findRequiredView(source, R.id.tarikhshoroghabli, "field 'tarikhshoroghabli' and method 'onViewClicked'");
    target.tarikhshoroghabli = Utils.castView(view, R.id.tarikhshoroghabli, "field 'tarikhshoroghabli'", Button.class);
    tarikhshoroghabliClick = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the pending one has been
    // handled, so rapid taps reach onViewClicked once. All four views share that method, which
    // must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tarikhshorojadid, "field 'tarikhshorojadid' and method 'onViewClicked'");
    target.tarikhshorojadid = Utils.castView(view, R.id.tarikhshorojadid, "field 'tarikhshorojadid'", Button.class);
    tarikhshorojadidClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.carDarsadsales = Utils.findRequiredViewAsType(source, R.id.car_darsadsales, "field 'carDarsadsales'", SearchableSpinner.class);
    target.carDarsadhavadesrannade = Utils.findRequiredViewAsType(source, R.id.car_darsadhavadesrannade, "field 'carDarsadhavadesrannade'", SearchableSpinner.class);
    target.carKhearat = Utils.findRequiredViewAsType(source, R.id.car_khearat, "field 'carKhearat'", Switch.class);
    view = Utils.findRequiredView(source, R.id.nextbtn, "field 'nextbtn' and method 'onViewClicked'");
    target.nextbtn = Utils.castView(view, R.id.nextbtn, "field 'nextbtn'", Button.class);
    nextbtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onViewClicked'");
    // The fab is bound as a Button, so the view with this id must be a Button or a subclass, or
    // castView throws.
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", Button.class);
    fabClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.fragment1 = Utils.findRequiredViewAsType(source, R.id.fragment1, "field 'fragment1'", LinearLayout.class);
    target.propertyDamage = Utils.findRequiredViewAsType(source, R.id.property_damage, "field 'propertyDamage'", SearchableSpinner.class);
    target.lifeDamage = Utils.findRequiredViewAsType(source, R.id.life_damage, "field 'lifeDamage'", SearchableSpinner.class);
    target.driverDamage = Utils.findRequiredViewAsType(source, R.id.driver_damage, "field 'driverDamage'", SearchableSpinner.class);
    target.khesaratlaye = Utils.findRequiredViewAsType(source, R.id.khesaratlaye, "field 'khesaratlaye'", LinearLayout.class);
    target.policyterm = Utils.findRequiredViewAsType(source, R.id.policyterm, "field 'policyterm'", SearchableSpinner.class);
    target.liabilityproperty = Utils.findRequiredViewAsType(source, R.id.liabilityproperty, "field 'liabilityproperty'", SearchableSpinner.class);
  }

  @Override
  public void unbind() {
    AddEstelamSalesActivity target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
    target.textHome = null;
    target.carUsage = null;
    target.carBrand = null;
    target.carModel = null;
    target.carYear = null;
    target.carPolicy = null;
    target.carPrebime = null;
    target.tarikhshoroghabli = null;
    target.tarikhshorojadid = null;
    target.carDarsadsales = null;
    target.carDarsadhavadesrannade = null;
    target.carKhearat = null;
    target.nextbtn = null;
    target.fab = null;
    target.fragment1 = null;
    target.propertyDamage = null;
    target.lifeDamage = null;
    target.driverDamage = null;
    target.khesaratlaye = null;
    target.policyterm = null;
    target.liabilityproperty = null;

    // Removing the listeners stops the kept views from holding the activity through the captured
    // target.
    tarikhshoroghabliClick.setOnClickListener(null);
    tarikhshoroghabliClick = null;
    tarikhshorojadidClick.setOnClickListener(null);
    tarikhshorojadidClick = null;
    nextbtnClick.setOnClickListener(null);
    nextbtnClick = null;
    fabClick.setOnClickListener(null);
    fabClick = null;
  }
}
