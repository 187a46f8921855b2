/*
 * Holds the contracts that are in service and picks out up to three of them by product status: one
 * primary, one secondary and one default. A single shared instance is created lazily and refilled
 * by load, which always starts from empty, so what the getters and checks report follows the last
 * ContractInfo loaded. The points value reads the primary contract first and the default contract
 * second; isAllowed reads only whether a secondary contract exists.
 */
package com.selmelia.tutormobile_android.reservation;

import com.obleno.common.data.ContractInfo;
import com.obleno.common.data.Contract;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the in-service contracts and their points.
 *
 */
public class PointsManager {
    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static PointsManager instance;

    /**
     * Every in-service contract from the last load, whatever its status; hasMultiple and
     * hasValidPoint read it.
     */
    private List<Contract> allPoints;

    /**
     * If several contracts share a bucket, the one read last wins the field.
     */
    private Contract primaryPoint;
    private Contract secondaryPoint;
    private Contract defaultPoint;

    public static PointsManager getInstance() {
        if (null == instance) {
            synchronized (SubscribeClassManager.class) {
                if (null == instance) {
                    instance = new PointsManager();
                }
            }
        }
        return instance;
    }

    private PointsManager() {
        initList();
    }

    private void initList() {
        allPoints = new ArrayList<>();
    }

    /**
     * Calling load with no in-service contracts leaves the list empty and all three fields null.
     */
    public void load(ContractInfo contractInfo) {
        clearPoints();
        for (Contract contract : contractInfo.getEffectiveContract()) {
            if (contract.isInService()) {
                allPoints.add(contract);
                // Status 1 goes to primary; 3, 4 and 6 go to secondary; any other status goes to
                // default. For example, statuses [1, 4, 2] fill all three fields.
                switch (contract.getProductStatus()) {
                    case 1:
                        primaryPoint = contract;
                        break;
                    case 3:
                    case 4:
                    case 6:
                        secondaryPoint = contract;
                        break;
                    default:
                        defaultPoint = contract;
                        break;
                }
            }
        }
    }

    /**
     * Example: with no primary and a default that has 5 available sessions, the result is 5; with
     * neither contract, the result is -10000.0.
     */
    public double getPointsValue() {
        return null != primaryPoint ? primaryPoint.getAvailableSessions()
                : null != defaultPoint ? defaultPoint.getAvailableSessions() : -10000.0;
    }

    /**
     * With no secondary contract every status is allowed; otherwise statuses 4, 6, 10, 20 and 99
     * are refused, so 4 gives false and 1 gives true.
     */
    public boolean isAllowed(int productStatus) {
        return (null == secondaryPoint) ? true :
                (6 != productStatus && 99 != productStatus && 10 != productStatus
                        && 20 != productStatus && 4 != productStatus);
    }

    /**
     * True only when two or more contracts are in service.
     */
    public boolean hasMultiple() {
        return allPoints.size() > 1;
    }

    private void clearPoints() {
        allPoints.clear();
        primaryPoint = null;
        secondaryPoint = null;
        defaultPoint = null;
    }

    /**
     * Checks each stored contract again rather than trusting the list alone, so it is false after
     * an empty load.
     */
    public boolean hasValidPoint() {
        if (null != allPoints) {
            for (Contract points : allPoints) {
                if (points.isInService()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when neither a primary nor a default contract was loaded.
     */
    public Contract getPrimaryOrDefault() {
        return primaryPoint != null ? primaryPoint :
                (defaultPoint != null ? defaultPoint : null);
    }

    public Contract getSecondaryPoint() {
        return secondaryPoint;
    }

    public Contract getDefaultPoint() {
        return defaultPoint;
    }

    public boolean hasDefaultPoint() {
        return defaultPoint != null;
    }
}
