/*
 * Splits the items of several wax editor models into interpolated timecode or fader models. Both
 * public methods gather the items of the first num models and sort them by absolute start time,
 * the model start plus the item start. They resolve each item's interpolation name, then walk the
 * items in order, appending each to the current interpolated model or starting a new one. An item
 * joins only if it is auto-connected, starts at or after the previous item's end and uses the same
 * interpolation name as the current model. The methods differ only in what they build for a new
 * group.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;
import com.peltadex.editor.InterpolatorFactory;
import com.peltadex.editor.InterpolatorProvider;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.editor.InterpolatorSettings;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * WaxEditorUtil.java:  Utility methods for Wax Editor system.<br>
 *
 *
 ***********************************************************************/

public class WaxEditorUtil {

   private WaxEditorUtil() {
   }

   /**
    * Pairs an item with its absolute start time so that items from different models can be ordered
    * together.
    */
   protected static class ItemWrapper {

      final WaxEditorItem item;

      final double startTime;

      public ItemWrapper(WaxEditorItem item, double startTime) {
         this.item  = item;
         this.startTime   = startTime;
      }

   }

   /**
    * Orders by absolute start with Double.compare. Arrays.sort on objects is stable, so items with
    * equal starts keep their gathering order, by model index and then item index.
    */
   protected static class WrapperComparator implements Comparator {

      public int compare(Object o1, Object o2) {
         ItemWrapper w1  = (ItemWrapper)o1;
         ItemWrapper w2  = (ItemWrapper)o2;
         return Double.compare(w1.startTime, w2.startTime);
      }

   }

   /**
    * Holds no state, so one instance serves both methods.
    */
   private static final WrapperComparator wrapperComparator = new WrapperComparator();

   /**
    ** Returns an array of InterpolatedTimecodeModel's for the
    ** specified WaxEditorModel's.
    **/
   public static InterpolatedTimecodeModel[] createInterpolatedTimecodeModels(float frameRate, WaxEditorModel[] editorModels, int num, InterpolatorRegistry interRegistry) {

      /* sort items by start time */
      {

         LinkedList wrapperList  = new LinkedList();
         // Only the first num models are read, so num must not exceed editorModels.length.
         for (int m = 0; m < num; ++m) {

            WaxEditorModel wem  = editorModels[m];
            final double wemStart   = wem.getStartTime();
            final int count   = wem.getItemCount();
            for (int i = 0; i < count; ++i) {
               WaxEditorItem item   = wem.getItemAt(i);
               final ScratchEditorModel sem  = item.getModel();
               wrapperList.add(new ItemWrapper(item, wemStart + item.getStartTime()));
            }

         }

         ItemWrapper[] wrappers  = (ItemWrapper[])wrapperList.toArray(new ItemWrapper[wrapperList.size()]);

         Arrays.sort(wrappers, wrapperComparator);

         /* create interpolated models */

         List interModels  = new LinkedList();
         InterpolatedTimecodeModel interModel = null;
         String prevInterpolation   = null;
         double interEnd   = 0.0;
         for (int m = 0, num2 = wrappers.length; m < num2; ++m) {

            ItemWrapper wrapper  = wrappers[m];
            WaxEditorItem item   = wrapper.item;
            ScratchEditorModel sem  = item.getModel();
            WaxEditorModel wem   = item.getParent();
            /* get interpolator provider */
            String interName  = item.getInterpolation();
            if (interName == null) {
               /* check for default interpolation */
               interName   = wem.getDefaultInterpolation();
            }
            InterpolatorProvider interProvider;
            if (interName != null) {
               interProvider  = interRegistry.getInterpolatorProvider(interName);
               if (interProvider == null) {
                  throw new RuntimeException("Scratch interpolation provider not found: " + interName);
               }
            } else {
               interProvider  = interRegistry.getDefaultInterpolatorProvider();
               if (interProvider == null) {
                  throw new RuntimeException("No default scratch interpolation provider available!");
               }
               interName  = interProvider.getName();
            }

            // Example: A at 0 of length 2000, B at 2500 of length 1000 and C at 3000, all
            // auto-connected with one interpolation. B joins A's model since 2500 >= 2000, but C
            // starts a new one since 3000 < 3500.
            if (interModel != null && item.isAutoConnect() && wrapper.startTime >= interEnd && interName.equals(prevInterpolation)) {
               /* reuse interpolator model */
               interModel.addWaxEditorItem(item);

               interEnd   = wrapper.startTime + sem.getTimeLength();
            } else {
               /* create new interpolator model */
               InterpolatorFactory factory   = interProvider.createInterpolatorFactory();
               InterpolatorSettings settings = factory.createDefaultInterpolatorSettings();
               Interpolator inter   = factory.createInterpolator(settings);

               interModel  = new InterpolatedTimecodeModel(frameRate, inter);
               interModel.setStartTime(wrapper.startTime);
               interModel.addWaxEditorItem(item);

               interEnd   = wrapper.startTime + sem.getTimeLength();
               interModels.add(interModel);

               // Set only for a new model; a joined item shares the model's interpolation, so the
               // value stays correct.
               prevInterpolation = interName;
            }

         }

         return (InterpolatedTimecodeModel[])interModels.toArray(new InterpolatedTimecodeModel[interModels.size()]);
      }

   }

   /**
    ** Returns an array of InterpolatedFaderModel's for the
    ** specified WaxEditorModel's.
    **/
   public static InterpolatedFaderModel[] createInterpolatedFaderModels(float frameRate, WaxEditorModel[] editorModels, int num, InterpolatorRegistry interRegistry, double fadeInMillis, double fadeOutMillis) {

      /* sort items by start time */
      {

         LinkedList wrapperList  = new LinkedList();
         // Gathering and sorting match the timecode variant.
         for (int m = 0; m < num; ++m) {

            WaxEditorModel wem  = editorModels[m];
            final double wemStart   = wem.getStartTime();
            final int count   = wem.getItemCount();
            for (int i = 0; i < count; ++i) {
               WaxEditorItem item   = wem.getItemAt(i);
               wrapperList.add(new ItemWrapper(item, wemStart + item.getStartTime()));
            }

         }

         ItemWrapper[] wrappers  = (ItemWrapper[])wrapperList.toArray(new ItemWrapper[wrapperList.size()]);

         Arrays.sort(wrappers, wrapperComparator);

         /* create interpolated models */

         List interModels  = new LinkedList();
         InterpolatedFaderModel interModel = null;
         String prevInterpolation   = null;
         double interEnd   = 0.0;
         for (int m = 0, num2 = wrappers.length; m < num2; ++m) {

            ItemWrapper wrapper  = wrappers[m];
            WaxEditorItem item   = wrapper.item;
            ScratchEditorModel sem  = item.getModel();
            WaxEditorModel wem   = item.getParent();
            /* get interpolator provider */
            String interName  = item.getInterpolation();
            if (interName == null) {
               /* check for default interpolation */
               interName   = wem.getDefaultInterpolation();
            }
            InterpolatorProvider interProvider;
            // Here the provider only checks the name and supplies the default's name; fader models
            // are built without it.
            if (interName != null) {
               interProvider  = interRegistry.getInterpolatorProvider(interName);
               if (interProvider == null) {
                  throw new RuntimeException("Scratch interpolation provider not found: " + interName);
               }
            } else {
               interProvider  = interRegistry.getDefaultInterpolatorProvider();
               if (interProvider == null) {
                  throw new RuntimeException("No default scratch interpolation provider available!");
               }
               interName  = interProvider.getName();
            }

            if (interModel != null && item.isAutoConnect() && wrapper.startTime >= interEnd && interName.equals(prevInterpolation)) {
               /* reuse interpolator model */
               interModel.addWaxEditorItem(item);

               interEnd   = wrapper.startTime + sem.getTimeLength();
            } else {
               /* create new interpolator model */
               interModel  = new InterpolatedFaderModel(frameRate);
               interModel.setStartTime(wrapper.startTime);
               interModel.setStartValue(0.0f);
               interModel.setFadeInValue(1.0f);
               interModel.setFadeOutValue(0.0f);
               interModel.setFadeInMillis(fadeInMillis);
               interModel.setFadeOutMillis(fadeOutMillis);
               interModel.addWaxEditorItem(item);

               interEnd   = wrapper.startTime + sem.getTimeLength();
               interModels.add(interModel);

               prevInterpolation = interName;
            }

         }

         return (InterpolatedFaderModel[])interModels.toArray(new InterpolatedFaderModel[interModels.size()]);
      }

   }

}
