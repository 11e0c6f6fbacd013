package com.mirator.fona.service.mymaps.hierarchy;

import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static com.mirator.fona.service.mymaps.state.MapState.BOUGHT;
import static com.mirator.fona.service.mymaps.state.MapState.DOWNLOADING;
import static com.mirator.fona.service.mymaps.state.MapState.UPGRADE_AVAILABLE;
import static com.mirator.fona.service.mymaps.state.MapState.UPGRADING;

/**
 * Joins the SKU tree with the categories' map details and works out each map's state from its own
 * state and those of its ancestors.
 */
public class MapHierarchyProvider {
    private List<MapHierarchyNode> mMapHierachy = new ArrayList<>();

    /**
     * mMapHierachy must be set before details are attached, because the attach step searches it.
     */
    public MapHierarchyProvider(List<MapCategory> mapCategories, List<MapHierarchyNode> mapHierarchyList) {
        mMapHierachy = addParentsToNode(mapHierarchyList, null);
        assignMapDetailsToMapHierachy(mapCategories);
    }


    /**
     * Each setMapState call stores the previous state for restoreOldState. Ancestor states are
     * read live, so the result can depend on list order when a parent is updated earlier in this
     * loop.
     */
    public void refreshMapStatesHierarchically(List<MapCategory> mapCategories) {
        for (MapCategory category : mapCategories) {
            List<MapDetails> mapDetailsList = category.getMapDetails();
            for (MapDetails auxMapDetails : mapDetailsList) {
                auxMapDetails.setMapState(getMapStateForMapDetails(auxMapDetails));
                MapDetails purchasedMapDetails = getPurchasedForMapDetails(auxMapDetails);
                // Maps with no real-SKU node on their path keep their existing purchase fields.
                if (purchasedMapDetails != null) {
                    auxMapDetails.setPurchasedSku((purchasedMapDetails).getSKU());
                    auxMapDetails.setPurchaseToken(purchasedMapDetails.getPurchaseToken());
                    auxMapDetails.setUserId(purchasedMapDetails.getUserId());
                    auxMapDetails.setOrderId(purchasedMapDetails.getOrderId());
                }
            }
        }
    }

    /**
     * Returns md itself if it is a real SKU. Otherwise returns the nearest ancestor whose details
     * are a real SKU, or null if there is none or md's SKU is not in the tree.
     */
    private MapDetails getPurchasedForMapDetails(MapDetails md) {
        if (md.isRealSku()) {
            return md;
        }

        MapHierarchyNode mhn = findMapHierarchyNodeForSKU(md.getSKU(), mMapHierachy);
        mhn = getRealSkuNode(mhn);

        return mhn != null ? mhn.getMapDetails() : null;
    }

    /**
     * Returns all descendants depth-first, each parent before its subtree. The parent's SKU must
     * be in the tree, or node is null and the next call throws.
     */
    public List<MapDetails> getChildren(MapDetails parent) {

        if (parent == null) {
            return null;
        }

        List<MapDetails> children = new ArrayList<>();

        MapHierarchyNode node = findMapHierarchyNodeForSKU(parent.getSKU(), mMapHierachy);

        List<MapHierarchyNode> childrenNodes = node.getChildren();

        if (childrenNodes != null) {
            for (MapHierarchyNode child : childrenNodes) {
                if (child != null) {
                    MapDetails childMD = child.getMapDetails();
                    // A child with no attached details adds null here. getChildren(null) returns
                    // null, which ends the recursion.
                    children.add(childMD);
                    List<MapDetails> childsChildren = getChildren(childMD);
                    if (childsChildren != null && !childsChildren.isEmpty())
                        children.addAll(childsChildren);
                }
            }
        }
        return children;
    }

    public MapDetails getParent(MapDetails child) {
        if (child == null) {
            return null;
        }

        MapHierarchyNode node = findMapHierarchyNodeForSKU(child.getSKU(), mMapHierachy);
        if (node != null && node.getParent() != null)
            return node.getParent().getMapDetails();
        else
            return null;
    }

    /**
     * Starts at mhn itself and moves up. The first node whose details are a real SKU is returned.
     */
    private MapHierarchyNode getRealSkuNode(MapHierarchyNode mhn) {
        if (mhn == null)
            return null;
        if (mhn.getMapDetails() != null && mhn.getMapDetails().isRealSku())
            return mhn;

        if (mhn.getParent() == null)
            return null;
        return getRealSkuNode(mhn.getParent());
    }

    /**
     * The map takes the highest-priority state among itself and its ancestors. For example, with
     * its own prio 1 and a parent at prio 3, it gets the parent's state. If no state is found, it
     * keeps its own. mapDetails must not be null.
     */
    public MapState getMapStateForMapDetails(MapDetails mapDetails) {
        MapHierarchyNode mapHierarchyNode = findMapHierarchyNodeForSKU(mapDetails.getSKU(), mMapHierachy);
        MapState minChild = getChildrenMinimumState(mapHierarchyNode);
        MapState maxParent = getParentMaximum(mapHierarchyNode);

        // This can only be true when an ancestor's UPGRADE_AVAILABLE was already turned into
        // BOUGHT below the map's own priority.
        if (maxParent != null && minChild != null
                && minChild.getPrio() > maxParent.getPrio()) {
            return minChild;
        }

        if (maxParent != null) {
            return maxParent;
        }
        return mapDetails.getMapState();
    }

    /**
     * parentmd's SKU must be in the tree, or the restore step dereferences a null node.
     */
    public void restoreMapAndItsChildren(MapDetails parentmd) {
        MapHierarchyNode node = findMapHierarchyNodeForSKU(parentmd.getSKU(), mMapHierachy);
        restoreStateForNodeAndChildren(node);
    }

    /**
     * Attaches the map details of all categories to their nodes in the map hierarchy.
     * Both structures are built separately and joined together at runtime.
     */
    private void assignMapDetailsToMapHierachy(List<MapCategory> mapCategories) {
        for (MapCategory category : mapCategories) {
            List<MapDetails> mapDetailsList = category.getMapDetails();
            for (MapDetails auxMapDetails : mapDetailsList) {
                MapHierarchyNode mapHierarchyNode = findMapHierarchyNodeForSKU(auxMapDetails.getSKU(), mMapHierachy);
                // An unknown SKU is skipped, and later maps in this and following categories are
                // still attached.
                if (mapHierarchyNode == null) {
                    Timber.e("Failed ot assign map details to map hierarchy, because no hierarchy node was found " +
                            "for the requested sku: " + auxMapDetails.getSKU());
                    continue;
                }
                // If a SKU appears twice, the node keeps the details of the last occurrence.
                mapHierarchyNode.setMapDetails(auxMapDetails);
            }
        }
    }

    private void restoreStateForNodeAndChildren(MapHierarchyNode mapHierarchyNode) {
        MapDetails mapDetails = mapHierarchyNode.getMapDetails();
        // A node without details ends the recursion here, so its children are not restored.
        if (mapDetails == null) {
            Timber.e("Failed to set state for node and it's children because node is null");
            return;
        }

        mapDetails.restoreOldState();
        List<MapHierarchyNode> childList = mapHierarchyNode.getChildren();
        for (MapHierarchyNode auxMapHierarchyNode : childList) {
            if (auxMapHierarchyNode == null || auxMapHierarchyNode.getMapDetails() == null) {
                continue;
            }
            MapState mapState = auxMapHierarchyNode.getMapDetails().getMapState();
            // A child that is downloading or upgrading keeps its state, and its whole subtree is
            // left unchanged.
            if (mapState != null && (mapState.equals(DOWNLOADING) || mapState.equals(UPGRADING))) {
                continue;
            }
            restoreStateForNodeAndChildren(auxMapHierarchyNode);
        }
    }

    /**
     * Retrieves the maximum map state of the given node and all its parents.
     *
     * @param mapHierarchyNode node, which should be checked for it's parents
     * @return maximum MapState which is set in the node or any parent.
     */
    private MapState getParentMaximum(MapHierarchyNode mapHierarchyNode) {
        // Returns null if the node's own state is null. A node without details on the way up hides
        // every ancestor above it.
        if (mapHierarchyNode == null || mapHierarchyNode.getMapDetails() == null) {
            return null;
        }
        MapState mapState = mapHierarchyNode.getMapDetails().getMapState();
        MapState parentMap = getParentMaximum(mapHierarchyNode.getParent());
        // On equal priority the node's own state wins. An ancestor's UPGRADE_AVAILABLE is passed
        // down as BOUGHT at every level.
        if ((parentMap != null) && (mapState != null) &&
                (parentMap.getPrio() > mapState.getPrio())) {
            if (parentMap.equals(UPGRADE_AVAILABLE)) {
                return BOUGHT;
            } else {
                return parentMap;
            }
        } else {
            return mapState;
        }
    }

    /**
     * Retrieves the map state of the given node.
     *
     * @param mapHierarchyNode node which should be checked
     * @return MapState of the node or null if the node or its map details are missing.
     */
    private MapState getChildrenMinimumState(MapHierarchyNode mapHierarchyNode) {
        // Only the node's own state is returned. Its children are not examined.
        if (mapHierarchyNode != null && mapHierarchyNode.getMapDetails() != null) {
            return mapHierarchyNode.getMapDetails().getMapState();
        }
        return null;
    }

    /**
     * Retrieves minimum map state from given node list. The minimum map state
     * is defined by the priority of the map state.
     *
     * @param mapHierarchyNodeList defines the list of items to check for the minimum state
     * @return the minimum map state of the given list.
     */
    private synchronized MapState findMinimumStateInList(List<MapHierarchyNode> mapHierarchyNodeList) {
        MapState minimum = null;
        for (MapHierarchyNode current : mapHierarchyNodeList) {
            if (minimum == null || hasNodeSmallerState(current, minimum)) {
                if (current == null) {
                    Timber.w("Failed to find min state, because currentitem is null, " +
                            "this can happen, when the last element in the json list " +
                            "ends with a comma, which implicit an null object");
                    return MapState.NOT_BOUGHT;
                }
                if (current.getMapDetails() == null) {
                    Timber.w("Failed to find minium state in list, because mapdetails of" +
                            " current item is null: " + current.getSKU());
                    return MapState.NOT_BOUGHT;
                }
                minimum = current.getMapDetails().getMapState();
            }
        }
        return minimum;
    }

    /**
     * Checks if passed node has smaller MapState than the already given state.
     *
     * @param currentNode  node to check for smaller state
     * @param compareState state to inspect, if the given node has smaller
     * @return true if node has smaller state than the already given state, or if the node
     * has no map state at all.
     */
    private boolean hasNodeSmallerState(MapHierarchyNode currentNode, MapState compareState) {
        if (currentNode == null ||
                currentNode.getMapDetails() == null ||
                currentNode.getMapDetails().getMapState() == null)
            return true;
        //check, if mState is ordered lower than the minimum, defined by the ordering be the map-state.
        return (compareState != null && (currentNode.getMapDetails().getMapState().getPrio() < compareState.getPrio()));
    }


    /**
     * Recurively searches the hierarchylist tree for the given sku and returns
     * the node of the list.
     *
     * @param sku              sku which should be used to search for.
     * @param mapHierarchyList list to search for the requested sku
     * @return node, which corresponds to the given {@param sku} or null if not node was found for
     * the requested sku
     */
    private MapHierarchyNode findMapHierarchyNodeForSKU(String sku, List<MapHierarchyNode> mapHierarchyList) {
        // Depth-first search in pre-order, and the first match wins. A null sku never matches, so
        // the whole tree is walked and null is returned.
        for (MapHierarchyNode item : mapHierarchyList) {
            if (item != null) {
                if (sku != null && sku.equals(item.getSKU())) {
                    return item;
                } else {
                    List<MapHierarchyNode> childList = item.getChildren();
                    MapHierarchyNode ret = findMapHierarchyNodeForSKU(sku, childList);
                    if (ret != null) {
                        return ret;
                    }
                }
            } else {
                Timber.e("Failed to find node for sku " + sku + " because hierarchy node is null");
            }
        }

        return null;
    }

    /**
     * The MapHierarchyNode structure does not contain the information about the parent,
     * because every node is reachable by the root node. To simplify the algorithm to check
     * for the state, we introduce the missing link from each child to it's parent.
     *
     * @param mapHierarchyNodeList nodes to set the parent for, including their children
     * @param parent               used to set parents to the MapHierarchyNodeList
     * @return the given node list.
     */
    private List<MapHierarchyNode> addParentsToNode(List<MapHierarchyNode> mapHierarchyNodeList, MapHierarchyNode parent) {
        // Root nodes get a null parent. The same list is changed in place and returned.
        for (MapHierarchyNode item : mapHierarchyNodeList) {
            if (item != null) {
                item.setParent(parent);
                List<MapHierarchyNode> childList = item.getChildren();
                addParentsToNode(childList, item);
            } else {
                Timber.e("Failed to set parent " + parent + " because hierarchy node is null");
            }
        }

        return mapHierarchyNodeList;
    }
}
