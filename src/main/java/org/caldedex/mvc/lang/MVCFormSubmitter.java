/*
 * Submitter that also exposes, through IdGetter, a value typed as MVCParameters.
 */
package org.caldedex.mvc.lang;

import org.caldedex.lang.IdGetter;

public interface MVCFormSubmitter<T extends MVCParameters,RESPONSE> extends MVCSubmitter<RESPONSE>,IdGetter<T>{

}
