/*
 * Declares one private string field, statusInfo, and no methods.
 */
package in.eltedor.entity;

public class RechargeOrder {
    private String statusInfo ;
}
