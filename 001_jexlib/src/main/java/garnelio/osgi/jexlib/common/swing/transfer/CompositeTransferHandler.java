package garnelio.osgi.jexlib.common.swing.transfer;

import java.awt.datatransfer.Transferable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * 
 * A transfer handler which uses delegated transfer handler with a specific ordering system.
 *
 * <p> It constructs a transferable by asking the transfer handlers the different flavors and data it offers. the first responder
 * of a flavor request takes all. </p>
 * <p> When importing data, it asks in order every registered transfer handler to import data. the first one which accepts
 * the request imports data. </p>
 * 
 */
public class CompositeTransferHandler extends TransferHandler {

	/**
	 * LinkedHashSet keeps registration order, which decides who wins, and ignores a handler added
	 * twice.
	 */
	private final Set<TransferHandler> transferHandlers = new LinkedHashSet<TransferHandler>();

	public CompositeTransferHandler() {
	}

	public CompositeTransferHandler(TransferHandler handler) {
		addTransferHandler(handler);
	}

	/**
	 * Null is ignored, so the single-handler constructor accepts null.
	 */
	public void addTransferHandler(TransferHandler handler) {
		if (handler != null) {
			transferHandlers.add(handler);
		}
	}

	public void removeTransferHandler(TransferHandler handler) {
		transferHandlers.remove(handler);
	}

	public Collection<TransferHandler> getTransferHandlers() {
		return Collections.unmodifiableCollection(transferHandlers);
	}

	public TransferHandler getDragSourceTransferHandler() {
		return this;
	}

	@Override
	protected Transferable createTransferable(JComponent component) {
		CompositeTransferable compositeTransferable = new CompositeTransferable();
		for (TransferHandler transferHandler : transferHandlers) {
			compositeTransferable.addTransferable((Transferable)ignoreProtectedAccess(transferHandler, "createTransferable", new Class[]{JComponent.class}, new Object[]{component}));
		}
		return compositeTransferable;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		for (TransferHandler transferHandler : transferHandlers) {
			if (transferHandler.canImport(support)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean importData(TransferSupport support) {
		for (TransferHandler transferHandler : transferHandlers) {
			// canImport is checked first so a handler only imports what it accepts. If the import
			// returns false, the next handler is tried.
			if (transferHandler.canImport(support) && transferHandler.importData(support)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Always COPY, whatever the delegates would allow.
		return TransferHandler.COPY;
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		for (TransferHandler transferHandler : transferHandlers) {
			ignoreProtectedAccess(transferHandler, "exportDone", new Class[]{JComponent.class, Transferable.class, int.class }, new Object[]{ source, data, new Integer(action) });
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object ignoreProtectedAccess(TransferHandler transferHandler, String methodName, Class[] methodArguments, Object[] arguments){
		Object object = null;
		if(transferHandler != this){
			try {
				Method method = TransferHandler.class.getDeclaredMethod(methodName, methodArguments);
				method.setAccessible(true);
				object = method.invoke(transferHandler, arguments);
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
				System.err.println("------------------------------------------");
				ite.getTargetException().printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return object;
	}

}
