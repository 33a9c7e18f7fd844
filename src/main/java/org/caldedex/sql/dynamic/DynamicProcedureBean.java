/*
 * A DefaultDBProBean that passes its id to the parent unchanged and always reports its type as
 * "dynamic".
 */
package org.caldedex.sql.dynamic;

import org.caldedex.sql.orm.DefaultDBProBean;

public class DynamicProcedureBean extends DefaultDBProBean{

    public DynamicProcedureBean(String id) {
        super(id);
    }

    /* (non-Javadoc)
     * @see org.caldedex.sql.orm.DefaultDBProBean#getType()
     */
    @Override
    public String getType() {
        return "dynamic";
    }

}
