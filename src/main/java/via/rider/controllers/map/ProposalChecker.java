package via.rider.controllers.map;

import via.rider.util.Logger;

/** Checks a new ride proposal on the map; its log records the camera moves made for it. */
class ProposalChecker {
    static final Logger log = Logger.getLogger(ProposalChecker.class);
}
