/*
 * Single callback that receives a RetoGenerico end state plus untyped info, which implementers
 * must cast.
 */
package com.mibelia.TheFarm.Interfaces;

import com.mibelia.TheFarm.RetoGenerico;

public interface RetoGenericoInterface {
	public void endRetoWithState(RetoGenerico.EndRetoResultState state, Object info);
}
