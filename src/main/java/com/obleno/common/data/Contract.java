/*
 * Read-only view of one purchased contract: product, service period and session counts, filled by
 * deserialization because there are no setters or constructor. Session counts are doubles, so
 * fractional values such as 0.5 can be held, while status and identifiers are ints. Only product
 * status, available sessions, the in-service flag and the local product name have getters.
 */
package com.obleno.common.data;

public class Contract {
    private int productStatus;
    private double availableSessions;
    private boolean isInService;
    private String productNameLocal;
    private String productSn;

    public int getProductStatus() {
        return productStatus;
    }

    public double getAvailableSessions() {
        return availableSessions;
    }

    public boolean isInService() {
        return isInService;
    }

    public String getProductNameLocal() {
        return productNameLocal;
    }

    private String productName;
    private String serviceStartDate;
    private String serviceEndDate;
    private double sessionBonus;
    private double contractTotalSessions;
    private int clientSn;
    private double sessions;
    private double videoUsedSessions;
    private double futureBookingSessions;
    private double pastBookingSessions;
    private double pastOneOnOneBookingSessions;
    private double pastLobbyBookingSessions;
    private double absentBookingSessions;
    private double lateBookingSessions;
    private double refundBookingSessions;
    private int paymentType;
    private int contractSn;
}
