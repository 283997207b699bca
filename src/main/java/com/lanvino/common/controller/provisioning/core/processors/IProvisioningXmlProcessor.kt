package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest

/** Takes what it handles from a provisioning document into the settings. */
interface IProvisioningXmlProcessor {
    fun process(request: ProvisioningRequest)
}
