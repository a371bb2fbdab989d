/*
 * Defines the actions for the Wax Lab tool as static nested classes. Most of them get the tool
 * context for the given instance, cast it to WaxLabToolContext and forward to one method on it.
 * ShowWaxLabAction instead gets a Workbench and calls showWaxLabView, which opens a view through
 * WorkbenchUtilities under a fixed provider id. A few actions add their own logic, such as
 * toggling the DVS view on its current visibility or toggling which line is maximized. Many invoke
 * methods catch Exception and pass it to handleException, which logs at SEVERE through the single
 * shared logger, while the others let exceptions leave invoke.
 */
package com.peltadex.waxlab.plugin;

import com.dravivik.util.tooling.TAction;
import com.dravivik.util.workbench.Workbench;
import com.dravivik.util.workbench.WorkbenchAction;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.waxlab.Line;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provide basic extensions linked to WaxLab application.
 */
public class WaxLabExtensions {

    /**
     * Static and shared by every nested action and by handleException, and named after the outer
     * class, so log records from all actions here appear under one logger name.
     */
    private final static Logger logger = Logger
            .getLogger(WaxLabExtensions.class.getName());

    /**
     * Action for activating Wax Lab.
     * 
     */
    public static class ShowWaxLabAction extends WorkbenchAction {

        @Override
        public void invoke(Object instance) {
            // getWorkbench is called inside the try, so an Exception thrown while getting the
            // workbench or opening the view is logged rather than passed to the caller of invoke.
            try {
                showWaxLabView(getWorkbench(instance));
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for opening Wax Lab files.
     * 
     */
    public static class OpenFileAction extends TAction {

        @Override
        public void invoke(Object instance) {
            // getToolContext gets the context that belongs to the invoking instance, and the cast
            // throws ClassCastException if it is not a WaxLabToolContext. This invoke has no try
            // block, so that exception, and anything showOpenFileDialog throws, leaves invoke.
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.showOpenFileDialog();
        }
    }

    /**
     * Action for saving Wax Lab files.
     * 
     */
    public static class SaveAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // With no exception handling here, a failure inside save reaches whoever called invoke
            // and is not written to the SEVERE log.
            ctx.save();
        }
    }

    /**
     * Action for opening Wax Lab wizard dialog.
     * 
     */
    public static class OpenWizardAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.showWizardDialog();
        }
    }

    /**
     * Action for opening Wax Lab settings dialog.
     * 
     */
    public static class OpenSettingsAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.showSettingsDialog();
        }
    }

    /**
     * Action for exporting selected line.
     * 
     */
    public static class ExportSelectedLineAction extends TAction {

        @Override
        public void invoke(Object instance) {
            // The cast sits outside the try, so a context of the wrong type throws
            // ClassCastException out of invoke, while failures inside the export dialog call are
            // caught and logged.
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            try {
                ctx.showExportSelectedLineDialog();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for adding a new audio line.
     * 
     */
    public static class AddAudioLineAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // Each Add...LineAction calls its own dialog method on the context rather than adding
            // a line here, and none of the four catches exceptions.
            ctx.showAddAudioLineDialog();
        }
    }

    /**
     * Action for adding a new MIDI control line.
     * 
     */
    public static class AddMidiLineAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.showAddMidiLineDialog();
        }
    }
    
    /**
     * Action for adding a new Timecode line.
     * 
     */
    public static class AddTimecodeLineAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.showAddTimecodeLineDialog();
        }
    }
    
    /**
     * Action for adding a new editor line.
     * 
     */
    public static class AddEditorLineAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.showAddEditorLineDialog();
        }
    }

    /**
     * Action for configuring selected line.
     * 
     */
    public static class ConfigureSelectedLineAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.showConfigureSelectedLineDialog();
        }
    }

    /**
     * Action activating Wax Lab input start.
     * 
     */
    public static class StartAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // Start, Pause and Stop call the context directly without a try block, so exceptions
            // from them propagate to the caller of invoke.
            ctx.start();
        }
    }

    /**
     * Action pausing Wax Lab input.
     * 
     */
    public static class PauseAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.pause();
        }
    }

    /**
     * Action stopping Wax Lab input.
     * 
     */
    public static class StopAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.stop();
        }
    }

    /**
     * Action toggling DVS view.
     * 
     */
    public static class DvsViewToggleAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // The branch depends only on what isDvsViewVisible reports at the moment of
            // invocation. Repeated invocations therefore alternate between hide and show as long
            // as those calls change what isDvsViewVisible returns.
            if (ctx.isDvsViewVisible()) {
                ctx.hideDvsViewAction();
            } else {
                ctx.showDvsViewAction();
            }
        }
    }

    /**
     * Action removing currently selected lines.
     * 
     */
    public static class RemoveSelectedLinesAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // Acts on whatever the context holds as selected when the call is made, because the
            // action passes no selection of its own.
            ctx.removeSelectedLines();
        }
    }

    /**
     * Action for moving currently selected lines up.
     * 
     */
    public static class MoveSelectedLinesUpAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // The argument is a signed step passed to moveSelectedLines: this action passes -1 and
            // the down action passes 1, so the two differ only in sign.
            ctx.moveSelectedLines(-1);
        }
    }

    /**
     * Action for moving currently selected lines down.
     * 
     */
    public static class MoveSelectedLinesDownAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.moveSelectedLines(1);
        }
    }
    
    /**
     * Action for maximizing the currently selected line.
     * 
     */
    public static class MaximizeSelectedLineAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // Starts as null, which is also the value given to setMaximizedLine when
            // getSelectedLines returns null or an empty array.
            Line selLine = null;
            final Line[] selLines = ctx.getSelectedLines();
            if (selLines != null && selLines.length > 0) {
                // Only the first selected line counts: with a selection of [A, B] the candidate is
                // A and B is ignored.
                selLine = selLines[0];
            }
            // The check compares references, and a candidate that is already maximized is replaced
            // by null, so a second invocation clears the maximized line. For example, with nothing
            // maximized and selection [A], A is set; invoked again with A maximized, null is set.
            if (selLine != null && ctx.getMaximizedLine() == selLine) {
                selLine = null;
            }
            // The result is null in three cases: no selection, a null selection, or a toggle-off.
            // All three reach setMaximizedLine through this single call.
            ctx.setMaximizedLine(selLine);
        }
    }
    
    /**
     * Action for switching to horizontal layout.
     * 
     */
    public static class LayoutLeftRightAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            // This action passes 0 and LayoutTopDownAction passes 2. How each value is read is
            // decided by setOrientation, so both constants must stay in step with it.
            ctx.setOrientation(0);
        }
    }

    /**
     * Action for switching to vertical layout. 
     * 
     */
    public static class LayoutTopDownAction extends TAction {

        @Override
        public void invoke(Object instance) {
            final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
            ctx.setOrientation(2);
        }
    }

    /**
     * Action for removing selected elements.
     * 
     */
    public static class RemoveSelectedElementsAction extends TAction {

        @Override
        public void invoke(Object instance) {
            // Here the cast is inside the try, so a context of the wrong type is logged through
            // handleException instead of being thrown, unlike in ExportSelectedLineAction.
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.removeSelectedElements();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action that gets executed once the evaluation period has expired.
     * 
     */
    public static class EvalPeriodExpiredAction extends TAction {

        /**
         * Text and tooltip are set in the constructor, so they are present from the moment the
         * action is created, before it is ever invoked.
         */
        public EvalPeriodExpiredAction() {
            setText("Evaluation period expired!");
            setTooltip("Please purchase a product license");
        }

        @Override
        public void invoke(Object instance) {
            // Invoking this action only writes an INFO record to the shared logger; it reads no
            // context and changes no state.
            logger.info("Evaluation period expired!");
        }
    }

    /**
     * Action copying tracks to clipboard.
     * 
     */
    public static class WaxLabCopyAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                // This action and the clipboard and track actions after it share one shape: get
                // and cast the context inside try, make one invoke... call, and log any Exception.
                // An Exception from any of them is therefore logged, and invoke returns normally.
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.invokeCopyAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action cutting tracks to clipboard.
     * 
     */
    public static class WaxLabCutAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.invokeCutAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action deleting tracks.
     * 
     */
    public static class WaxLabDeleteAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.invokeDeleteAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for pasting from clipboard.
     * 
     */
    public static class WaxLabPasteAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.invokePasteAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for pasting from clipboard and replacing tracks.
     * 
     */
    public static class WaxLabPasteReplaceAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                // The two paste actions differ only in which context method they call:
                // invokePasteAction or invokePasteReplaceAction.
                ctx.invokePasteReplaceAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for inserting external file.
     * 
     */
    public static class WaxLabInsertFileAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.invokeInsertFileAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for reversing selected elements.
     * 
     */
    public static class WaxLabReverseAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.invokeReverseAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for inversing selected elements.
     * 
     */
    public static class WaxLabInverseAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.invokeInverseAction();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for copying selected elements to clipboard.
     * 
     */
    public static class EditorCopyAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                // The Editor actions call copySelectedElements, cloneSelectedElements,
                // cutSelectedElements and pasteElements. The WaxLab clipboard actions above call
                // the invoke... methods, so the two groups reach different context methods.
                ctx.copySelectedElements();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for cloning selected elements.
     * 
     */
    public static class EditorCloneAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.cloneSelectedElements();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for cutting selected elements to clipboard.
     * 
     */
    public static class EditorCutAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.cutSelectedElements();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for pasting elements from clipboard.
     * 
     */
    public static class EditorPasteAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.pasteElements();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Action for inserting a fader click.
     * 
     */
    public static class InsertFaderClickAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                // Inserts through a direct context call with no dialog in between.
                // InsertTimecodePointAction works the same way.
                ctx.insertFaderClick();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action for inserting a timecode point.
     * 
     */
    public static class InsertTimecodePointAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.insertTimecodePoint();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action for inserting a scratch pattern.
     * 
     */
    public static class InsertScratchPatternAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                // Unlike the fader click and timecode point actions just above, this one calls
                // showInsertScratchPatternDialog instead of an insert method.
                ctx.showInsertScratchPatternDialog();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action for displaying the properties dialog.
     * 
     */
    public static class EditorPropertiesAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.showProperties();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action for opening the timecode decoder dialog.
     * 
     */
    public static class TimecodeDecoderAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                // The decoder, analyzer and generator actions each map to one open...Dialog method
                // on the context, with the same log-on-Exception handling.
                ctx.openTimecodeDecoderDialog();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action for opening the scratch analyzer dialog.
     * 
     */
    public static class ScratchAnalyzerAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.openScratchAnalyzerDialog();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action for opening the timecode generator dialog.
     * 
     */
    public static class TimecodeGeneratorAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.openTimecodeGeneratorDialog();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action for opening the movie generator dialog.
     * 
     */
    public static class MovieGeneratorAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.openMovieGeneratorDialog();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action selecting all elements.
     * 
     */
    public static class SelectAllAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                // selectAll and deselectAll are separate actions rather than one toggle, so each
                // invocation has a fixed effect whatever the current selection is.
                ctx.selectAll();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Action deselecting all elements.
     * 
     */
    public static class DeselectAllAction extends TAction {

        @Override
        public void invoke(Object instance) {
            try {
                final WaxLabToolContext ctx = (WaxLabToolContext) getToolContext(instance);
                ctx.deselectAll();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }
    
    /**
     * Private constructor.
     */
    private WaxLabExtensions() {
    }

    /**
     * Activates Wax Lab in provided workbench.
     * 
     * @param wb
     *            the workbench where Wax Lab should be activated
     * @throws Exception
     *             if Wax Lab cannot be activated
     */
    public static void showWaxLabView(final Workbench wb) throws Exception {
        // openView receives this literal as the view provider id, and nothing here checks it. Any
        // exception from openView goes to the caller; ShowWaxLabAction catches and logs it.
        final String viewProviderId = "WaxLabViewProvider";
        // Passed to openView as its newInstance argument. The value is fixed, and this method
        // takes no parameter for it, so callers cannot change it here.
        final boolean newInstance = false;
        WorkbenchUtilities.openView(wb, viewProviderId, newInstance);
    }

    /**
     * Handles an exception.
     * 
     * @param e
     *            the exception to handle
     */
    protected static void handleException(Throwable e) {
        // Logs at SEVERE, using the exception's own message as the text and attaching the
        // throwable so the stack trace is kept. Nothing is rethrown, so the calling invoke returns
        // normally after logging.
        logger.log(Level.SEVERE, e.getMessage(), e);
    }
}
