package com.st.stm32cube.ide.mcu.ide.core;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * The target of a build configuration, from its board and MCU build options.
 */
public class TargetHelper {

	private static final String BOARD_OPTION_ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild.option.target_board";
	private static final String MCU_OPTION_ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild.option.target_mcu";

	/** @return the board of the product data, or null when it is not set or not known */
	public static Board getBoard(IConfiguration configuration) {
		return Board.get(getOptionValue(configuration, BOARD_OPTION_ID));
	}

	/** @return the MCU of the MCU option, else of the board; null when not known */
	public static Mcu getMcu(IConfiguration configuration) {
		String name = getOptionValue(configuration, MCU_OPTION_ID);
		Board board = getBoard(configuration);
		return Mcu.get(name == null && board != null ? board.getMcuName() : name);
	}

	private static String getOptionValue(IConfiguration configuration, String optionId) {
		IOption option = configuration.getToolChain().getOptionBySuperClassId(optionId);
		try {
			return option == null ? null : (String) option.getValue();
		} catch (BuildException e) {
			return null;
		}
	}
}
