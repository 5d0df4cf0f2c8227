/*
 * Shows the job pool's activity in two places, both polled every 500 ms by Swing timers that read
 * the application's job pool directly. The status bar shows the first running job that is not
 * silent. An on-demand dialog lists all non-silent jobs and can cancel the selected one. The
 * dialog has its own timer, which refreshes the table model and the cancel button and stops when
 * the dialog is disposed. One dialog instance is reused until it is closed, and then a new one
 * replaces it.
 */
package compid.gui;

import compid.application.CompidApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.aavalla.utils.jobpool.Job;

/**
 * The status bar: shows the job pool's running job, and opens a dialog listing the jobs.
 */
public class StatusPanel extends JPanel {

    /**
     * Both the status-bar timer and each dialog's timer use this period.
     */
    private static final int REFRESH_MS = 500;

    private final Image icon;
    private final JLabel jobLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    /**
     * This stays null until the first viewJobDialog call. After the dialog is disposed it is kept
     * here but is no longer displayable.
     */
    private JobsDialog jobsDialog = null;

    public StatusPanel(Image icon) {
        super(new BorderLayout(8, 0));
        this.icon = icon;
        setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        progressBar.setPreferredSize(new Dimension(150, 16));
        progressBar.setVisible(false);
        add(jobLabel, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);

        // This timer is never stopped, so it runs for the panel's lifetime. Swing timers fire on
        // the event dispatch thread, so the label and bar are updated directly.
        new Timer(REFRESH_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showRunningJob();
            }
        }).start();
    }

    /**
     * Opens the dialog listing the jobs of the job pool and their states.
     */
    public void viewJobDialog() {
        // A dialog closed by the user has been disposed and is no longer displayable. It is
        // rebuilt rather than reshown, which gives it a fresh timer.
        if (jobsDialog == null || !jobsDialog.isDisplayable()) {
            jobsDialog = new JobsDialog();
        }
        jobsDialog.setVisible(true);
        // If the dialog is already open, toFront raises it above other windows.
        jobsDialog.toFront();
    }

    /**
     * Shows the name, status and progress of the first running job that is not silent.
     */
    private void showRunningJob() {
        Job<?, ?> running = null;
        // The first match in pool order wins, and any later running jobs are not shown.
        for (Job<?, ?> job : CompidApp.getApplication().getJobPool().getJobs()) {
            if (job.getState() == Job.State.RUNNING && !job.isSilent()) {
                running = job;
                break;
            }
        }
        // With no running visible job, the label is cleared and the bar is hidden.
        if (running == null) {
            jobLabel.setText("");
            progressBar.setVisible(false);
            return;
        }
        String status = running.getStatus();
        // For example, name "Import" with status "reading" gives "Import: reading", and a null
        // status shows just "Import".
        jobLabel.setText(status == null ? running.getName() : running.getName() + ": " + status);
        int progress = running.getProgress();
        // A negative progress means the amount is unknown. For example, -1 makes the bar
        // indeterminate with its value clamped to 0, while 42 fills 42 of the 0..100 range.
        progressBar.setIndeterminate(progress < 0);
        progressBar.setValue(Math.max(progress, 0));
        progressBar.setVisible(true);
    }

    /**
     * The jobs of the pool that are not silent, in the order they were added.
     */
    private static class JobsTableModel extends AbstractTableModel {

        /**
         * The column order must match the cases in getValueAt.
         */
        private static final String[] COLUMNS = {"Job", "State", "Status", "Progress"};

        private final List<Job<?, ?>> jobs = new ArrayList<Job<?, ?>>();

        /**
         * Reads the jobs again. The pool only adds jobs to the end, so the selection stays.
         */
        private void refresh() {
            // The previous row count is saved before clearing, so the events below can tell
            // existing rows from new ones.
            int oldCount = jobs.size();
            jobs.clear();
            for (Job<?, ?> job : CompidApp.getApplication().getJobPool().getJobs()) {
                if (!job.isSilent()) {
                    jobs.add(job);
                }
            }
            // For example, with 3 rows before and 5 now, rows 0..2 are reported as updated and
            // rows 3..4 as inserted.
            if (oldCount > 0) {
                fireTableRowsUpdated(0, oldCount - 1);
            }
            if (jobs.size() > oldCount) {
                fireTableRowsInserted(oldCount, jobs.size() - 1);
            }
        }

        /**
         * The row must lie within the latest snapshot, or get throws IndexOutOfBoundsException.
         */
        private Job<?, ?> getJob(int row) {
            return jobs.get(row);
        }

        public int getRowCount() {
            return jobs.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            Job<?, ?> job = jobs.get(row);
            switch (column) {
                case 0:
                    return job.getName();
                case 1:
                    return job.getState();
                case 2:
                    // A null status is shown as an empty cell.
                    return job.getStatus() == null ? "" : job.getStatus();
                default:
                    // A running job at 42 shows "42 %". A queued, finished or negative-progress
                    // job shows an empty cell.
                    return job.getProgress() < 0 || job.getState() != Job.State.RUNNING ? "" : job.getProgress() + " %";
            }
        }
    }

    /**
     * Tools > View jobs: the jobs and their states, refreshed while the dialog is open.
     */
    private class JobsDialog extends JDialog {

        private final JobsTableModel model = new JobsTableModel();
        /**
         * The table listens to the model, so the events fired by refresh repaint it.
         */
        private final JTable table = new JTable(model);
        private final JButton cancelButton = new JButton("Cancel job");

        private JobsDialog() {
            super(CompidApp.getApplication().getMainFrame(), "Jobs", false);
            setIconImage(icon);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // Single selection lets getSelectedRow name exactly one job.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateCancelButton();
                }
            });
            // The button is re-evaluated right after cancel, without waiting for the next timer
            // tick.
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Job<?, ?> job = getSelectedJob();
                    if (job != null) {
                        job.cancel();
                    }
                    updateCancelButton();
                }
            });
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(cancelButton);
            getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            // Each tick re-reads the pool and rechecks the selected job's state, which keeps the
            // button in step with jobs that finish.
            final Timer timer = new Timer(REFRESH_MS, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    model.refresh();
                    updateCancelButton();
                }
            });
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    // Stopping the timer here ends polling once the dialog is disposed.
                    timer.stop();
                }
            });
            // The table is filled once before the timer starts, so the dialog does not open empty
            // for the first 500 ms.
            model.refresh();
            updateCancelButton();
            timer.start();

            setSize(600, 300);
            setLocationRelativeTo(getOwner());
        }

        private Job<?, ?> getSelectedJob() {
            int row = table.getSelectedRow();
            // No row sorter is installed, so the table's row index is used directly as the model
            // index.
            return row < 0 ? null : model.getJob(row);
        }

        /**
         * The selected job can be cancelled if it supports it and has not finished.
         */
        private void updateCancelButton() {
            Job<?, ?> job = getSelectedJob();
            // For example, a running job that supports cancellation enables the button, while a
            // finished job or an empty selection disables it.
            cancelButton.setEnabled(job != null && job.getSupportsCancellation()
                    && (job.getState() == Job.State.QUEUED || job.getState() == Job.State.RUNNING));
        }
    }

}
